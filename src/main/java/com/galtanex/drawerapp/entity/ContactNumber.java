/*
 * Holds one phone number of a contact with its id, label, type code, and flags for primary and
 * whatsapp. equals and hashCode use the same four fields (id, number text, primary and whatsapp)
 * and leave out label and type, which keeps the two consistent for hash sets.
 */
package com.galtanex.drawerapp.entity;

public class ContactNumber {

    long id;
    String contactNumber;
    String label;
    int type;
    boolean primary;
    boolean whatsappNumber;

    public ContactNumber() {

    }

    /**
     * Leaves id at 0 and both flags false, so two numbers built this way with equal text are equal
     * whatever their type.
     */
    public ContactNumber(String contactNumber, int type) {
        this.contactNumber = contactNumber;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isWhatsappNumber() {
        return whatsappNumber;
    }

    public void setWhatsappNumber(boolean whatsappNumber) {
        this.whatsappNumber = whatsappNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactNumber that = (ContactNumber) o;

        if (id != that.id) return false;
        if (primary != that.primary) return false;
        if (whatsappNumber != that.whatsappNumber) return false;
        return !(contactNumber != null ? !contactNumber.equals(that.contactNumber) : that.contactNumber != null);

    }

    @Override
    public int hashCode() {
        // Worked example: id 0, null number, primary true and whatsapp false give 0, then 0, then
        // 31*0+1=1, then 31*1+0=31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (contactNumber != null ? contactNumber.hashCode() : 0);
        result = 31 * result + (primary ? 1 : 0);
        result = 31 * result + (whatsappNumber ? 1 : 0);
        return result;
    }
}
