/*
 * Represents a device contact as a BaseEntity, with numbers, emails, organizations, nickname,
 * photo thumbnail, a starred flag and a usage frequency. The identifier is the numeric id as text,
 * and getType always returns CONTACT. Search uses the lowercased name as the main tag and a packed
 * sub tag built from nickname, digits-only numbers and alphanumeric organization names. setName
 * keeps searchMatchedString in step with the name unless the name is null.
 */
package com.galtanex.drawerapp.entity;

import android.net.Uri;
import android.text.SpannableString;

import java.util.List;

public class ContactEntity implements BaseEntity{

    long _id;
    private SpannableString searchMatchedString;
    private boolean includeInRecent;
    String name;
    long frequency;
    Uri photoThumb;
    String nickname;
    List<ContactEmail> contactEmails;
    List<ContactNumber> contactNumbers;
    List<ContactOrganization> contactOrganizations;
    boolean starred;

    public ContactEntity() {
        includeInRecent = true;
    }


    public boolean isIncludeInRecent() {
        return includeInRecent;
    }

    public void setIncludeInRecent(boolean includeInRecent) {
        this.includeInRecent = includeInRecent;
    }

    public SpannableString getSearchMatchedString() {
        return searchMatchedString;
    }

    public void setSearchMatchedString(SpannableString spannableStringSource) {
        this.searchMatchedString = spannableStringSource;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        // A null name leaves the previous searchMatchedString in place, and getMainSearchTag then
        // throws NullPointerException.
        if (name != null) {
            setSearchMatchedString(new SpannableString(name));
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<ContactEmail> getContactEmails() {
        return contactEmails;
    }

    public void setContactEmails(List<ContactEmail> contactEmails) {
        this.contactEmails = contactEmails;
    }

    public List<ContactNumber> getContactNumbers() {
        return contactNumbers;
    }

    public void setContactNumbers(List<ContactNumber> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    public List<ContactOrganization> getContactOrganizations() {
        return contactOrganizations;
    }

    public void setContactOrganizations(List<ContactOrganization> contactOrganizations) {
        this.contactOrganizations = contactOrganizations;
    }

    public Uri getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(Uri photo) {
        this.photoThumb = photo;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    @Override
    public String getUniqueIdentifier() {
        return String.valueOf(this._id);
    }

    @Override
    public String getMainSearchTag() {
        return this.name.toLowerCase();
    }

    @Override
    public String getSubSearchTag() {

        // Each part is prefixed with "||||", so a non-empty result starts with the separator and a
        // contact with no data gives "". For example, nickname "Bo", number "+1 (555) 010" and
        // organization "A&B Co" give "||||Bo||||1555010||||ABCo". Emails are not included.
        String subSearchTag = "";
        if (nickname != null) {
            subSearchTag = subSearchTag + "||||" + nickname;
        }

        if (contactNumbers != null && contactNumbers.size() != 0) {
            for(int i=0; i < contactNumbers.size(); i++) {
                // Keeps digits only, so formatting characters do not affect matching; a null
                // number string throws NullPointerException.
                subSearchTag = subSearchTag + "||||" + contactNumbers.get(i).getContactNumber().replaceAll("[\\D]", "");
            }
        }

        if (contactOrganizations != null && contactOrganizations.size() != 0) {
            for(int i=0; i < contactOrganizations.size(); i++) {
                // Keeps ASCII letters and digits only, so accented letters and spaces are dropped
                // as well.
                subSearchTag = subSearchTag + "||||" + contactOrganizations.get(i).getName().replaceAll("[^a-zA-Z0-9]", "");
            }
        }

        return subSearchTag;
    }


    @Override
    public TypeEnum getType() {
        return TypeEnum.CONTACT;
    }


    @Override
    public String toString() {
        // Returns the bare name, which is null until setName runs.
        return name;
    }
}
