/*
 * Reads the device's contacts from the Android contacts provider and builds ContactEntity objects
 * with their phone numbers, emails and organizations attached. Callers get one shared instance
 * through getInstance. Its constructor fills four static caches keyed by contact id (WhatsApp
 * number suffixes, emails, numbers, organizations), and refreshContactData reloads them. The
 * WhatsApp list has to be loaded before the number map, because each number is flagged by looking
 * up its last ten digits in that list. The four getters query only base Contacts columns, join
 * each row with the cached maps and order its numbers with three comparators. Each query method
 * first checks read permission; without it, a message is shown that closes the calling Activity or
 * Service.
 */
package com.galtanex.drawerapp.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ContactEmail;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.ContactNumber;
import com.galtanex.drawerapp.entity.ContactOrganization;
import com.galtanex.drawerapp.exception.NoPermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ContactUtil {

    /**
     * Single shared instance. It is created by the first getInstance call, and the Context of that
     * call is kept for the life of the instance.
     */
    static ContactUtil mContactUtil;
    ContentResolver contentResolver;
    /**
     * Used for permission checks, resource strings and the permission dialog. If it is an Activity
     * or Service, the dialog button finishes or stops that same object.
     */
    Context mContext;

    /**
     * Maps a contact id to its phone numbers. It is replaced by a new map on each refresh, and the
     * getters read it but never query numbers themselves.
     */
    static Map<Long, HashSet<ContactNumber>> contactNumberMap = new HashMap<>();
    /**
     * Maps a contact id to its email addresses. It only holds contacts that have at least one
     * phone number, because of the filter in refreshEmailMap.
     */
    static Map<Long, HashSet<ContactEmail>> contactEmailMap = new HashMap<>();
    /**
     * Maps a contact id to its organizations in query order. A contact with no non-empty
     * organization has no key, so lookups for it return null.
     */
    static Map<Long, List<ContactOrganization>> contactOrganizationMap = new HashMap<>();
    /**
     * Digits-only WhatsApp numbers cut to their last 10 digits. refreshNumberMap compares each
     * phone number against these with contains.
     */
    static List<String> whatsAppNumberList = new ArrayList<>();
    /**
     * Columns read from the Contacts table by getContact and the list getters. Each getter looks
     * its values up by column name, so a name removed here would make that lookup fail.
     */
    String[] PROJECTIONS;

    /**
     * The read permission gates every query. The write permission below is only named in the
     * permission message text.
     */
    private String CONTACT_READ_PERMISSION = Manifest.permission.READ_CONTACTS;
    private String CONTACT_WRITE_PERMISSION = Manifest.permission.WRITE_CONTACTS;

    private ContactUtil(Context mContext) {
        this.mContext = mContext;
        // The resolver is kept even without read permission, as each query checks the permission
        // itself and it may be granted later; without it the user is told and the screen or
        // service is closed from the dialog.
        contentResolver = mContext.getContentResolver();
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            contactPermissionNotAvailable();
        }

        // Static caches are refilled only when empty, so a cache that is already loaded is kept.
        // The WhatsApp list comes first because refreshNumberMap reads it to set each number's
        // WhatsApp flag.
        if (whatsAppNumberList.size() == 0) {
            refreshWhatsAppList();
        }
        if (contactEmailMap.size() == 0) {
            refreshEmailMap();
        }
        // A contact without numbers simply has no key here. An empty device therefore leaves this
        // map empty, which is harmless because the constructor runs once per instance.
        if (contactNumberMap.size() == 0) refreshNumberMap();
        if (contactOrganizationMap.size() == 0) refreshOrganizationMap();

        PROJECTIONS = new String[]{
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.PHONETIC_NAME,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.STARRED};
    }

    /**
     * Lazily creates the instance on the first call. Later calls return it unchanged and ignore
     * their context argument.
     */
    public static ContactUtil getInstance(Context context) {
        if (mContactUtil == null) {
            mContactUtil = new ContactUtil(context);
        }
        return mContactUtil;
    }

    /**
     * Tells the user that contact permissions are needed, and closes the caller when the dialog
     * button is pressed. An Activity is finished and a Service is stopped; any other context gets
     * no listener.
     */
    private void contactPermissionNotAvailable() {
        boolean contextIsService = false;
        DialogInterface.OnClickListener onClickListener = null;
        if (mContext instanceof Activity) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) mContext).finish();
                }
            };
        } else if (mContext instanceof Service) {
            contextIsService = true;
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Service) mContext).stopSelf();
                }
            };
        }
        try {
            // The message resource holds three placeholders. XXXX becomes the app name, YYYY the
            // read permission and ZZZZ the write permission, each replaced by plain text
            // substitution.
            AlertDialogUtil.showSimpleMessageAlert(mContext, mContext.getString(R.string.desc_permission_require_2).replace("XXXX", mContext.getString(R.string.app_name)).replace("YYYY", CONTACT_READ_PERMISSION).replace("ZZZZ", CONTACT_WRITE_PERMISSION), false, contextIsService, onClickListener);
        } catch (NoPermissionException e) {
            e.printStackTrace();
            // If the dialog cannot be shown, a Service is stopped at once through its own listener
            // with a null dialog. Any other context only gets a toast and keeps running.
            if (contextIsService) {
                onClickListener.onClick(null, 0);
            } else {
                Toast.makeText(mContext, "Alert dialog can't be displayed", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Rebuilds the WhatsApp suffix list from the provider's Data rows whose MIME type is the
     * WhatsApp profile type, reading the number stored in DATA3.
     */
    public void refreshWhatsAppList() {
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            // The list is replaced before querying. If the query returns nothing, the list stays
            // empty, and earlier entries are not kept.
            whatsAppNumberList = new ArrayList<>();
            Cursor cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA3},
                    ContactsContract.Data.MIMETYPE + " = \'vnd.android.cursor.item/vnd.com.whatsapp.profile\'", null, null);
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // Rows without a DATA3 value are skipped after their column names are printed.
                    // This keeps the replaceAll on the next line from running on null.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)) == null) {
                        System.out.println(cursor.getColumnNames().toString());
                        continue;
                    }
                    String finalvalue = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)).replaceAll("[\\D]", "");
                    // For example, "+1 (555) 123-4567" becomes "15551234567" and then
                    // "5551234567". A number with fewer than 10 digits gives substring a negative
                    // start index, which throws; the catch drops that number silently.
                    try {
                        // WhatsApp numbers are matched on their last 10 digits
                        finalvalue = finalvalue.substring(finalvalue.length() - 10);
                        whatsAppNumberList.add(finalvalue);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            contactPermissionNotAvailable();
        }
    }

    /**
     * Rebuilds the number cache from every phone row in the provider. Each number gets its
     * WhatsApp flag from whatsAppNumberList, so that list must be current before this runs.
     */
    public void refreshNumberMap() {
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            contactNumberMap = new HashMap<>();
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
            if (cursor.getCount() > 0) {
                // digits-only numbers already added per contact, to skip duplicates
                Map<Long, HashSet<String>> duplicatePreventionMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    ContactNumber contactNumber = new ContactNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                    contactNumber.setId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                    contactNumber.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));

                    // Applies the same digits-only, last-10 rule as the WhatsApp list. For
                    // example, "0555 123 4567" gives "05551234567", whose suffix "5551234567" is
                    // looked up. Numbers with fewer than 10 digits are never flagged.
                    if (contactNumber.getContactNumber().replaceAll("[\\D]", "").length() >= 10 &&
                            whatsAppNumberList.contains(contactNumber.getContactNumber().replaceAll("[\\D]", "").substring(contactNumber.getContactNumber().replaceAll("[\\D]", "").length() - 10))) {
                        contactNumber.setWhatsappNumber(true);
                    }

                    // IS_SUPER_PRIMARY marks the contact's default number. Any positive value
                    // counts as primary, and PrimaryNumberComparator uses this flag.
                    contactNumber.setPrimary(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0 ? true : false);
                    // The first row seen for a contact takes the else branch, which creates both
                    // its number set and its digits set. Later rows for that contact land here.
                    if (contactNumberMap.containsKey(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)))) {
                        if (duplicatePreventionMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))) == null) {
                            HashSet<String> numbersSet = new HashSet<>();
                            numbersSet.add(contactNumber.getContactNumber().replaceAll("[\\D]", ""));
                            duplicatePreventionMap.put(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)), numbersSet);
                        }
                        // Numbers are compared by digits only. If "555-123-4567" was already added
                        // for this contact, a later "(555) 123 4567" row is skipped, and the
                        // number object built from the first row is the one kept.
                        if (!duplicatePreventionMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))).contains(contactNumber.getContactNumber().replaceAll("[\\D]", ""))) {
                            duplicatePreventionMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))).add(contactNumber.getContactNumber().replaceAll("[\\D]", ""));
                            try {
                                // Any exception while adding is printed and only that row is lost.
                                // The rest of the cursor keeps being read.
                                contactNumberMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))).add(contactNumber);
                            } catch (Exception e) {
                                System.out.println("Ah oh! Contact refreshNumberMap got NPE again!!");
                            }
                        }
                    } else {
                        HashSet<ContactNumber> contactNumberList = new HashSet<>();
                        HashSet<String> numbersSet = new HashSet<>();
                        numbersSet.add(contactNumber.getContactNumber().replaceAll("[\\D]", ""));
                        contactNumberList.add(contactNumber);
                        duplicatePreventionMap.put(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)), numbersSet);
                        contactNumberMap.put(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)), contactNumberList);
                    }
                }
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }
    }

    /**
     * Rebuilds the organization cache. It keeps only organization rows whose value is not empty
     * and whose contact has a phone number, matching the contacts the getters return.
     */
    public void refreshOrganizationMap() {
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            contactOrganizationMap = new HashMap<>();
            // The MIME type is passed as a selection argument bound to the "?". HAS_PHONE_NUMBER
            // is a contact-level column that the Data view exposes on each row.
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Organization.DATA}, ContactsContract.CommonDataKinds.Organization.DATA + "<>'' AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1 AND " + ContactsContract.CommonDataKinds.Organization.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    cursor.getCount();
                    ContactOrganization contactOrganization = new ContactOrganization();
                    contactOrganization.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA)));
                    try {
                        // A contact with several organization rows gets all of them appended to
                        // one list. Duplicates are kept, because this is a List, not a set.
                        if (contactOrganizationMap.containsKey(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))) && contactOrganizationMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))) != null) {
                            contactOrganizationMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))).add(contactOrganization);
                        } else {
                            List<ContactOrganization> contactOrganizationList = new ArrayList<>();
                            contactOrganizationList.add(contactOrganization);
                            contactOrganizationMap.put(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)), contactOrganizationList);
                        }
                    } catch (NullPointerException e) {
                        System.out.println("Ah oh! Contact refreshOrganizationMap got NPE again!!");
                    }
                }
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }
    }

    /**
     * Rebuilds the email cache from email rows of contacts that have a phone number. Each
     * contact's addresses are grouped in a set, with duplicate handling left to ContactEmail's
     * equality.
     */
    public void refreshEmailMap() {
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            contactEmailMap = new HashMap<>();
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL, ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The contact id is read as an int for the ContactEmail object, while the map
                    // key below is read as a long.
                    ContactEmail contactEmail = new ContactEmail(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)), cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
                    contactEmail.setType(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
                    contactEmail.setLabel(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)));
                    try {
                        // Both the key check and the null check must pass before appending.
                        // Otherwise a new set is started for this contact.
                        if (contactEmailMap.containsKey(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))) && contactEmailMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))) != null) {
                            contactEmailMap.get(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))).add(contactEmail);
                        } else {
                            HashSet<ContactEmail> contactEmailList = new HashSet<>();
                            contactEmailList.add(contactEmail);
                            contactEmailMap.put(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)), contactEmailList);
                        }
                    } catch (Exception e) {
                        System.out.println("Ah oh! Contact refreshEmailMap got NPE again!!");
                    }
                }
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }
    }
    /**
     * Reloads all four caches on the shared instance, in an order that puts the WhatsApp list
     * before the number map. Callers should use this after contacts change, because the getters
     * only read the caches.
     */
    public void refreshContactData(){
        mContactUtil.refreshWhatsAppList();
        mContactUtil.refreshEmailMap();
        mContactUtil.refreshNumberMap();
        mContactUtil.refreshOrganizationMap();
    }

    /**
     * Returns one contact by id. If permission is missing or no row matches, a bare ContactEntity
     * with nothing set is returned.
     */
    public ContactEntity getContact(long contactId) {
        ContactEntity contactEntity = new ContactEntity();
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Cursor cursor = contentResolver.query(uri, PROJECTIONS, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                contactEntity.set_id(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                contactEntity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contactEntity.setNickname(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME)));
                contactEntity.setFrequency(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED)));
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) != null) {
                    contactEntity.setPhotoThumb(Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));
                } else {
                    contactEntity.setPhotoThumb(null);
                }
                contactEntity.setStarred(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) > 0 ? true : false);
                // The cached set has no defined order, so the three sorts below alone decide the
                // order of the returned numbers.
                HashSet<ContactNumber> numbers = contactNumberMap.get(contactEntity.get_id());
                List<ContactNumber> contactNumberList = new ArrayList<>();
                if (numbers != null) {
                    contactNumberList.addAll(numbers);
                }
                HashSet<ContactEmail> contactEmailsList = contactEmailMap.get(contactEntity.get_id());
                List<ContactEmail> contactEmailList = new ArrayList<>();
                if (contactEmailsList != null) {
                    contactEmailList.addAll(contactEmailsList);
                }
                // Collections.sort is stable, so the last sort has the most weight: primary first,
                // then WhatsApp, then non-mobile before mobile. For example, with A (mobile,
                // WhatsApp), B (home, primary) and C (work, WhatsApp), the order becomes [B,C,A],
                // then [C,A,B], then [B,C,A].
                Collections.sort(contactNumberList, new PhoneNumberComparator());
                System.out.println("SINGLE CONTACT");
                Collections.sort(contactNumberList, new WhatsappNumberComparator());
                Collections.sort(contactNumberList, new PrimaryNumberComparator());
                contactEntity.setContactEmails(contactEmailList);
                contactEntity.setContactNumbers(contactNumberList);
                // This is null when the contact has no cached organization, unlike the number and
                // email lists, which are empty instead.
                contactEntity.setContactOrganizations(contactOrganizationMap.get(contactEntity.get_id()));
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }

        return contactEntity;
    }

    /**
     * Returns every contact that has a phone number, in the provider's default order. Each one's
     * numbers, emails and organizations come from the caches, so changes made since the last
     * refresh are not reflected.
     */
    public List<ContactEntity> getContacts() {
        List<ContactEntity> contacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = contentResolver.query(uri, PROJECTIONS, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1", null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactEntity contactEntity = new ContactEntity();
                    contactEntity.set_id(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    contactEntity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    contactEntity.setNickname(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME)));
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) != null) {
                        contactEntity.setPhotoThumb(Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));
                    } else {
                        contactEntity.setPhotoThumb(null);
                    }
                    contactEntity.setFrequency(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED)));
                    contactEntity.setStarred(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) > 0 ? true : false);

                    HashSet<ContactNumber> numbers = contactNumberMap.get(contactEntity.get_id());
                    List<ContactNumber> contactNumberList = new ArrayList<>();
                    if (numbers != null) {
                        contactNumberList.addAll(numbers);
                    }
                    HashSet<ContactEmail> contactEmailsList = contactEmailMap.get(contactEntity.get_id());
                    List<ContactEmail> contactEmailList = new ArrayList<>();
                    if (contactEmailsList != null) {
                        contactEmailList.addAll(contactEmailsList);
                    }
                    contactEntity.setContactEmails(contactEmailList);
                    // A comparator failure is printed, and the contact is still added. Its numbers
                    // are then kept in whatever order the list has at that point.
                    try {
                        System.out.println("MULTIPLE CONTACT");
                        Collections.sort(contactNumberList, new PhoneNumberComparator());
                        Collections.sort(contactNumberList, new WhatsappNumberComparator());
                        Collections.sort(contactNumberList, new PrimaryNumberComparator());
                    } catch (Exception e) {
                        System.out.println("failure!!");
                    }

                    contactEntity.setContactNumbers(contactNumberList);
                    contactEntity.setContactOrganizations(contactOrganizationMap.get(contactEntity.get_id()));
                    contacts.add(contactEntity);
                }
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }
        return contacts;
    }

    /**
     * Returns contacts with a phone number that have been contacted at least once. The most
     * contacted come first, because the provider sorts by TIMES_CONTACTED in descending order.
     */
    public List<ContactEntity> getFrequentContacts() {

        List<ContactEntity> contacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = contentResolver.query(uri, PROJECTIONS, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1 AND " + ContactsContract.Contacts.TIMES_CONTACTED + ">0", null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    ContactEntity contactEntity = new ContactEntity();
                    contactEntity.set_id(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    contactEntity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    contactEntity.setNickname(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME)));
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) != null) {
                        contactEntity.setPhotoThumb(Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));
                    } else {
                        contactEntity.setPhotoThumb(null);
                    }
                    contactEntity.setFrequency(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED)));
                    contactEntity.setStarred(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) > 0 ? true : false);
                    HashSet<ContactNumber> numbers = contactNumberMap.get(contactEntity.get_id());
                    List<ContactNumber> contactNumberList = new ArrayList<>();
                    if (numbers != null) {
                        contactNumberList.addAll(numbers);
                    }

                    if (contactNumberList != null) {
                        System.out.println("FREQUENT CONTACT");
                        Collections.sort(contactNumberList, new PhoneNumberComparator());
                        Collections.sort(contactNumberList, new WhatsappNumberComparator());
                        Collections.sort(contactNumberList, new PrimaryNumberComparator());
                    }

                    HashSet<ContactEmail> contactEmailsList = contactEmailMap.get(contactEntity.get_id());
                    List<ContactEmail> contactEmailList = new ArrayList<>();
                    if (contactEmailsList != null) {
                        contactEmailList.addAll(contactEmailsList);
                    }
                    contactEntity.setContactEmails(contactEmailList);
                    contactEntity.setContactNumbers(contactNumberList);
                    contactEntity.setContactOrganizations(contactOrganizationMap.get(contactEntity.get_id()));
                    contacts.add(contactEntity);
                }
            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }

        return contacts;
    }

    /**
     * Returns starred contacts that have a phone number, joined with the cached data in the same
     * way as getContacts.
     */
    public List<ContactEntity> getFavoriteContacts() {
        List<ContactEntity> contacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        if (ContextCompat.checkSelfPermission(mContext, CONTACT_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {

            Cursor cursor = contentResolver.query(uri, PROJECTIONS, ContactsContract.Contacts.STARRED + "=1 AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactEntity contactEntity = new ContactEntity();
                    contactEntity.set_id(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    contactEntity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    contactEntity.setNickname(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME)));
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) != null) {
                        contactEntity.setPhotoThumb(Uri.parse(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));
                    } else {
                        contactEntity.setPhotoThumb(null);
                    }
                    contactEntity.setFrequency(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED)));
                    contactEntity.setStarred(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) > 0 ? true : false);
                    HashSet<ContactNumber> numbers = contactNumberMap.get(contactEntity.get_id());
                    List<ContactNumber> contactNumberList = new ArrayList<>();
                    if (numbers != null) {
                        contactNumberList.addAll(numbers);
                    }
                    try {
                        Collections.sort(contactNumberList, new PhoneNumberComparator());
                        Collections.sort(contactNumberList, new WhatsappNumberComparator());
                        Collections.sort(contactNumberList, new PrimaryNumberComparator());
                    } catch (Exception e) {
                        System.out.println("failure!!");
                    }
                    HashSet<ContactEmail> contactEmailsList = contactEmailMap.get(contactEntity.get_id());
                    List<ContactEmail> contactEmailList = new ArrayList<>();
                    if (contactEmailsList != null) {
                        contactEmailList.addAll(contactEmailsList);
                    }
                    contactEntity.setContactEmails(contactEmailList);
                    contactEntity.setContactNumbers(contactNumberList);
                    contactEntity.setContactOrganizations(contactOrganizationMap.get(contactEntity.get_id()));
                    contacts.add(contactEntity);
                }

            }
            cursor.close();
        } else {
            contactPermissionNotAvailable();
        }
        return contacts;
    }

    /**
     * Puts primary numbers ahead of others. It returns 0 when both or neither number is primary.
     */
    public class PrimaryNumberComparator implements Comparator<ContactNumber> {
        @Override
        public int compare(ContactNumber o1, ContactNumber o2) {
            // Two numbers with the same primary flag tie. The stable sort then keeps the order
            // left by the earlier WhatsApp sort.
            if (o1.isPrimary() == o2.isPrimary()) {
                return 0;
            } else if (o1.isPrimary()) {
                return -1;
            } else if (o2.isPrimary()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Puts WhatsApp numbers ahead of others. It returns 0 when both or neither number is a
     * WhatsApp number.
     */
    public class WhatsappNumberComparator implements Comparator<ContactNumber> {
        @Override
        public int compare(ContactNumber o1, ContactNumber o2) {
            if (o1.isWhatsappNumber() == o2.isWhatsappNumber()) {
                return 0;
            } else if (o1.isWhatsappNumber()) {
                System.out.println("noWhatsapp");
                return -1;
            } else if (o2.isWhatsappNumber()) {
                System.out.println("Whatsapp");
                return 1;
            }
            return 0;
        }
    }

    /**
     * Moves mobile-type numbers after other types. It returns 0 when both or neither number is of
     * the mobile type.
     */
    public class PhoneNumberComparator implements Comparator<ContactNumber> {
        @Override
        public int compare(ContactNumber lhs, ContactNumber rhs) {
            // Only mobile versus non-mobile is compared. A home number and a work number tie, for
            // example, while a mobile number sorts after either one.
            if ((lhs.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) == (rhs.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) {
                return 0;
            } else if (lhs.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                return 1;
            } else if (rhs.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                return -1;
            }
            return 0;
        }
    }

}
