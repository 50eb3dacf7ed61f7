/*
 * Plain mutable holder for one entry: a name, a phone number, an image URL and an int image id.
 * Each is exposed both as a public field and through a matching getter and setter.
 */
package calsatra.calls.adapters.items;

public class Favourite {
  public int intImageId;
  public String name;
  public String phone;
  public String imageUrl;

  public Favourite(){
    
  }

  /**
   * Leaves intImageId at 0. It changes only through setIntImageId or by writing the public field.
   */
  public Favourite(String name, String phone,String imageUrl ){
    this.name=name;
    this.phone=phone;
    this.imageUrl=imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }
  

  public void setIntImageId(int intImageId) {
        this.intImageId = intImageId;
  }

  public int getIntImageId() {
    return this.intImageId;
  }


  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getPhone() {
    return this.phone;
  }
}
