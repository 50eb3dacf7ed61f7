/*
 * Digit implements this so that the dial pad can be given the field its keys append to.
 */
package calsatra.calls.utils;

/**
 * A view that can be bound to the dial-number field.
 */
public interface AddressAware {
    void setAddressWidget(AddressText addressText);
}
