/*
 * Builds the ordered list of grid labels and seeds their tag content in the database. prepareGrids
 * visits each group index from 0 up to getTotalGroup(), creates one GridLabel per index, and for
 * the known indexes writes tag elements through DBUtil. These are fixed action buttons, frequent
 * contacts with whatsapp, dial or text actions, alphabetically sorted toggle actions, and a
 * flashlight action when the device has a camera flash. The finished list is saved under
 * "GRID_LABEL_LIST" through DataStoreUtil and returned, and findByTagId maps a tag id back to its
 * position.
 */
package com.galtanex.drawerapp.entity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.ContactUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.EntityProviderUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridLabelList {


    List<GridLabel> labels;


    public static GridLabelList prepareGrids(Context context) {

        GridLabelList gll = new GridLabelList();
        List<GridLabel> labels = new ArrayList<>();

        // The bound is fetched through getInstance on every iteration, with an InfoAlert whose
        // showExpiryMessage does nothing.
        for(int i =0; i< ProFeatureUtils.getInstance(context, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {

            }
        }).getTotalGroup(); i++) {
            GridLabel gl;
            switch (i) {
                case 0: // App Group
                    gl = new GridLabel(context.getString(R.string.title_action_group), "GROUP_TAG", i);

                    // Each index adds exactly one label, so labels.size() equals i on entry and
                    // add(i, gl) appends; an index that added none would make the next add(i, ...)
                    // throw IndexOutOfBoundsException.
                    labels.add(i, gl);
                    // Stores one action button for this group as JSON text naming the action and
                    // its item. Cases 0 and 1 both use the title_action_group label.
                    DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, gl.getTagId(), 1 ,"{\"action\": \"action_app\", \"action_item\": \"FREQUENT_APP_BUTTON\"}"));

                    break;
                case 1: // Contact Group
                    gl = new GridLabel(context.getString(R.string.title_action_group), "GROUP_TAG", i);

                    labels.add(i, gl);
                    DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, gl.getTagId(), 2, "{\"action\": \"action_contact\", \"action_item\": \"FREQUENT_CONTACT_BUTTON\"}"));

                    break;
                case 2: // Call Log
                    gl = new GridLabel(context.getString(R.string.title_call_logs), "GROUP_TAG", i);

                    labels.add(i, gl);
                    DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, gl.getTagId(), 0, "{\"action\": \"action_call_log\", \"action_item\": \"CALL_LOGS_BUTTON\"}"));

                    break;
                case 3: // Search Group
                    gl = new GridLabel(context.getString(R.string.title_search), "GROUP_TAG", i);

                    labels.add(i, gl);
                    DBUtil.insertUpdateTagElement(new TagElementEntity(0, 0, TypeEnum.ACTION, gl.getTagId(), 0, "{\"action\": \"action_search\", \"action_item\": \"SEARCH_BUTTON\"}"));

                    break;
                case 4: // Most Used Contact Group
                    gl = new GridLabel(context.getString(R.string.title_most_used_contacts), "GROUP_TAG", i);
                    labels.add(i, gl);

                    // actionContacts grows only on the three number actions, so it never holds
                    // more than three entries.
                    List<BaseEntity> actionContacts = new ArrayList<>();
                    // Contacts are visited in the order getFrequentContacts returns them, so the
                    // most frequent eligible contact takes each action first.
                    List<ContactEntity> contactEntities =  ContactUtil.getInstance(context).getFrequentContacts();

                    if (contactEntities != null && contactEntities.size() != 0) {
                        // Each flag lets its action go to at most one contact. Worked example: A
                        // has a whatsapp number and gets whatsapp; B and C have plain numbers and
                        // get dial and text; D has numbers and E has none, and each is added
                        // plainly while contactLimit runs 3 to 2 to 1.
                        boolean isNumberAdded = false, isWhatsappNumberAdded = false, isTextNumberAdded = false;
                        // Caps contacts added without an action at three.
                        int contactLimit = 3;
                        for(BaseEntity b: contactEntities) {

                            if (actionContacts.size() <= 6) {
                                ContactEntity c = (ContactEntity) b;
                                List<ContactNumber> contactNumbers = c.getContactNumbers();

                                // Assumes every frequent contact has a non-null number list; a
                                // null list throws NullPointerException here.
                                if (contactNumbers.size() > 0) {
                                    if (!isWhatsappNumberAdded) {
                                        for (ContactNumber n: contactNumbers) {
                                            if (n.isWhatsappNumber()) {
                                                actionContacts.add(b);
                                                // action_item holds the raw number text of the first
                                                // whatsapp-flagged number.
                                                DBUtil.insertUpdateTagElement(b, gl.getTagId(),"{\"action\": \"action_whatsapp\", \"action_item\": \""+n.getContactNumber()+"\"}");
                                                isWhatsappNumberAdded = true;
                                                break;
                                            }
                                        }

                                        // A contact that took the whatsapp action takes no dial or
                                        // text action as well.
                                        if (isWhatsappNumberAdded) {
                                            continue;
                                        }
                                    }

                                    if (!isNumberAdded) {
                                        // Dial and text use the first number in the list, not the
                                        // one flagged primary.
                                        ContactNumber n = contactNumbers.get(0);
                                        actionContacts.add(b);
                                        DBUtil.insertUpdateTagElement(b, gl.getTagId(),"{\"action\": \"action_dial\", \"action_item\": \""+n.getContactNumber()+"\"}");
                                        isNumberAdded = true;
                                        continue;
                                    }

                                    if (!isTextNumberAdded) {
                                        ContactNumber n = contactNumbers.get(0);
                                        actionContacts.add(b);
                                        DBUtil.insertUpdateTagElement(b, gl.getTagId(),"{\"action\": \"action_text\", \"action_item\": \""+n.getContactNumber()+"\"}");
                                        isTextNumberAdded = true;
                                        continue;
                                    }

                                }

                                // Reached by contacts with no numbers and by contacts arriving
                                // after all three actions are taken.
                                if (contactLimit != 0) {
                                    DBUtil.insertUpdateTagElement(b, gl.getTagId());
                                    contactLimit--;
                                    continue;
                                }

                            } else {
                                break;
                            }

                        }
                    }


                    break;

                case 7: // Toggle Group
                    gl = new GridLabel(context.getString(R.string.title_toggle_group), "GROUP_TAG", i);

                    labels.add(i, gl);

                    List<BaseEntity> baseEntities = ActionUtil.getInstance(context).getAvailableToggleActionEntities();

                    // Collections.sort reorders the returned list in place, so tag elements are
                    // inserted in alphabetical order.
                    Collections.sort(baseEntities, new EntityProviderUtil.AlphabeticComparator());

                    for(BaseEntity b: baseEntities) {
                        DBUtil.insertUpdateTagElement(b, gl.getTagId());
                    }
                    break;

                case 11: // Flashlight
                    // Without a camera flash, a placeholder GridLabel(i) is appended, so the index
                    // still yields one label.
                    if (ActionUtil.getInstance(context).isServiceAvailable(PackageManager.FEATURE_CAMERA_FLASH)) {
                        ActionEntity entity = ActionUtil.getInstance(context).getActionEntityByTag(PackageManager.FEATURE_CAMERA_FLASH, false);
                        gl = new GridLabel(entity.getName(), "GROUP_TAG", i);
                        labels.add(i, gl);
                        DBUtil.insertUpdateTagElement(entity, gl.getTagId());
                    } else {
                        gl = new GridLabel(i);
                        labels.add(labels.size(), gl);
                    }
                    break;

                // Covers indexes 5, 6, 8, 9, 10 and any from 12 up, each giving a placeholder
                // label.
                default:
                    gl = new GridLabel(i);
                    labels.add(labels.size(), gl);
            }
        }

        gll.setLabels(labels);
        System.out.println(gll);
        System.out.println("gridLabelList");
        // Each call rewrites the tag elements above and replaces the stored list.
        DataStoreUtil.putValue("GRID_LABEL_LIST", gll);
        return gll;
    }

    public List<GridLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<GridLabel> labels) {
        this.labels = labels;
    }


    @Override
    public String toString() {
        return "GridLabelList{" +
                "labels=" + labels +
                '}';
    }

    /**
     * Linear scan returning the first matching position, or -1 if none matches. labels is null
     * until setLabels or prepareGrids runs, and a call before then throws NullPointerException.
     */
    public int findByTagId(int selectedTagId) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getTagId() == selectedTagId) {
                return i;
            }
        }

        return -1;
    }
}
