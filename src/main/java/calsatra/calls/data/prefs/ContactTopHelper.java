/*
 * Declares four numbered slots for Favourite objects, each with a read method that takes the
 * Favourite class, a write method and a clear method, so a caller picks a slot by picking the
 * numbered method.
 */
package calsatra.calls.data.prefs;

import calsatra.calls.adapters.items.Favourite;

public interface ContactTopHelper {

     Favourite getContact1(Class<Favourite> objectClass);

     Favourite getContact2(Class<Favourite> objectClass);

     Favourite getContact3(Class<Favourite> objectClass);

     Favourite getContact4(Class<Favourite> objectClass);
     
     void setContact1(Favourite favourite);

     void setContactRemove1();
     
     void setContactRemove2();
     void setContactRemove3();
     void setContactRemove4();

     void setContact2(Favourite favourite);

     void setContact3(Favourite favourite);

     void setContact4(Favourite favourite);

}
