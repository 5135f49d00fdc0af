/*
 * Holds one email address of a contact with its id, label and type code. equals and hashCode both
 * use only id and email, so two objects differing only in label or type are equal and share a
 * hash, which keeps hash-based sets consistent.
 */
package com.galtanex.drawerapp.entity;

public class ContactEmail {

    long id;
    String email;
    String label;
    int type;


    public ContactEmail(String email, long id) {
        this.id = id;
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactEmail that = (ContactEmail) o;

        if (id != that.id) return false;
        return !(email != null ? !email.equals(that.email) : that.email != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves; for example, id 1 gives 1, then
        // 31*1 plus the email's hash.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
