/*
 * Lists a contact's context actions in a RecyclerView for a card dialog. A tap either runs an
 * action or, in configure-default mode, records one action as the contact's default. Each item's
 * id picks both the row layout and how it is bound: phone rows with dial, SMS and optional
 * WhatsApp buttons, e-mail rows, and single-icon rows. The default is kept in a JSONObject holding
 * "action_item" (the row label) and "action" (an action code), and is shown by checking one
 * FlipCheckBox tracked in selectedView. Taps and new defaults are reported to the
 * CardDialogListener. The mode flag is read both while binding and inside click handlers.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.franlopez.flipcheckbox.FlipCheckBox;
import com.franlopez.flipcheckbox.OnFlipCheckedChangeListener;
import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ContactContextItem;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.utility.ConstantUtils;
import com.galtanex.drawerapp.viewManager.CardDialogListener;
import com.shamanland.fonticon.FontIconDrawable;
import com.shamanland.fonticon.FontIconTypefaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the default-action selection as shared state across all rows, so checking a box in one row
 * unchecks the box in another.
 */
public class ContactContextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, phone and e-mail buttons record a default instead of running the action, and
     * single-icon rows are dimmed and disabled.
     */
    boolean configureDefaultEnabled =false;
    /**
     * Positions index this list directly; each item's id also serves as its view type.
     */
    List<ContactContextItem> mList;
    CardDialogListener mListener;
    ContactEntity mContact;
    /**
     * Empty when no default is set; then getString throws in onBindViewHolder, which is caught, so
     * no box is checked.
     */
    JSONObject selectedAction;

    /**
     * The one box currently shown as the default; setSelectedIcon unchecks it before moving on,
     * which keeps at most one box checked through this path.
     */
    FlipCheckBox selectedView;
    Context mContext;
    /**
     * Starts with the mode off and an empty selection, so binding checks no box until
     * setDefaultAction runs.
     */
    public ContactContextAdapter(CardDialogListener listener,List<ContactContextItem> list,ContactEntity contact) {
        mList=list;
        mListener=listener;
        mContact=contact;
        selectedAction=new JSONObject();
    }

    /**
     * If defaultAction is not valid JSON, the exception is only logged and the selection starts
     * empty.
     */
    public ContactContextAdapter(CardDialogListener listener, List<ContactContextItem> list, ContactEntity contact, String defaultAction,Boolean isConfigure) {
        mList=list;
        mListener=listener;
        mContact=contact;
        // isConfigure is a Boolean unboxed into a boolean field, so passing null throws
        // NullPointerException here.
        configureDefaultEnabled=isConfigure;
        try {
            selectedAction=new JSONObject(defaultAction);
        } catch (JSONException e) {
            e.printStackTrace();
            selectedAction=new JSONObject();
        }
    }


    // Swaps the checked icon of the flip box through its private image view
    private static void setSelectionIcon(FlipCheckBox checkBox, int drawable, Context mContext) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class[] argsClass = new Class[]{Drawable.class};
        // Reads the library's private mIVAccept field by reflection. If it is absent,
        // NoSuchFieldException reaches the caller; both view holders catch and log it, and the box
        // keeps its stock icon.
        Field mIVacceptField = checkBox.getClass().getDeclaredField("mIVAccept");
        mIVacceptField.setAccessible(true);
        Object mIvAccept = mIVacceptField.get(checkBox);
        Method mIvAcceptSetImageDrawable = ImageView.class.getDeclaredMethod("setImageDrawable", argsClass);
        // FontIconDrawable inflates the XML icon with whatever typeface FontIconTypefaceHolder
        // holds at this moment, which is why the multi-action holder switches fonts around one
        // call.
        mIvAcceptSetImageDrawable.invoke(mIvAccept, FontIconDrawable.inflate(mContext, drawable));
    }
    public boolean isConfigureDefaultEnabled() {
        return configureDefaultEnabled;
    }

    /**
     * The header is refreshed first. Turning the mode on re-checks the remembered box, because
     * setSelectedIcon skips checking while the mode is off; turning it off unchecks it, so its
     * button works again.
     */
    public void setConfigureDefaultEnabled(boolean configureDefaultEnabled) {
        this.configureDefaultEnabled = configureDefaultEnabled;
        this.mListener.updatePopupHeader(selectedAction.toString(),configureDefaultEnabled);
        if(this.selectedView!=null){
            selectedView.setChecked(configureDefaultEnabled);
        }
    }
    /**
     * Returns the live object. setDefaultAction writes into it with put, so a caller holding it
     * sees later changes.
     */
    public JSONObject getSelectedAction() {
        return selectedAction;
    }

    /**
     * Only replaces the reference; rows show the new selection after they are next bound, and
     * later setDefaultAction calls write into this object.
     */
    public void setSelectedAction(JSONObject selectedAction) {
        this.selectedAction = selectedAction;
    }
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context, kept for later clicks.
        mContext=parent.getContext();
        // Ids 6 and 8 get the three-button phone layout, 10 the e-mail layout, and any other id
        // the single-icon layout. onBindViewHolder casts by the ConstantUtils ids, so those ids
        // must land on the same layouts here or the casts fail.
        if(viewType==6 || viewType==8){
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_context_phone_number_item,parent,false);
            return new ContactContextMultipleActionViewHolder(v);
        }
        else if(viewType==10){
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_context_email_action_item,parent,false);
            return new ContactEmailContextViewHolder(v);
        }else{
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_context_single_action_item,parent,false);
            return new ContactContextViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String label=mList.get(position).getLabel();
        if(selectedAction!=null && selectedAction.length()>0){
            try {
                selectedAction.get("action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch(mList.get(position).getId()){
            case ConstantUtils.DIAL:
            case ConstantUtils.WHATSAPP:
                ((ContactContextMultipleActionViewHolder)holder).label.setText(label);
                ((ContactContextMultipleActionViewHolder)holder).labelType.setText((mList.get(position).getType()));
                ((ContactContextMultipleActionViewHolder)holder).dial.setText(mList.get(position).getDial());
                ((ContactContextMultipleActionViewHolder)holder).dialCheckbox.setTag("dial"+position);
                ((ContactContextMultipleActionViewHolder)holder).sms.setText(mList.get(position).getSms());
                ((ContactContextMultipleActionViewHolder)holder).smsCheckbox.setTag("sms"+position);
                // DIAL rows hide the WhatsApp button; only WHATSAPP rows show it, fill its text
                // and tag its box.
                if(mList.get(position).getId()==ConstantUtils.DIAL){
                    ((ContactContextMultipleActionViewHolder)holder).whatsapp.setVisibility(View.GONE);
                }
                else if(mList.get(position).getId()==ConstantUtils.WHATSAPP){
                    ((ContactContextMultipleActionViewHolder)holder).whatsapp.setVisibility(View.VISIBLE);
                    ((ContactContextMultipleActionViewHolder)holder).whatsapp.setText(mList.get(position).getWhatsApp());
                    ((ContactContextMultipleActionViewHolder)holder).whatsappCheckbox.setTag("whatsapp"+position);

                }
                try {
                    // If the stored action_item equals this row's label, the action code picks the
                    // box. For example, an "action" of "action_text" checks the SMS box; any other
                    // code checks nothing.
                    if(label.equals(selectedAction.getString("action_item"))){
                        switch(selectedAction.getString("action")){
                            case "action_dial":
                                setSelectedIcon(((ContactContextMultipleActionViewHolder)holder).dialCheckbox);
                                break;
                            case"action_whatsapp":
                                setSelectedIcon(((ContactContextMultipleActionViewHolder)holder).whatsappCheckbox);
                                break;
                            case "action_text":
                                setSelectedIcon(((ContactContextMultipleActionViewHolder)holder).smsCheckbox);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rows bound while the mode is on get handlers that re-check the flag on each tap.
                // Rows bound while it is off always launch the action, even after the mode is
                // switched on, until they are bound again.
                if(configureDefaultEnabled){
                    ((ContactContextMultipleActionViewHolder)holder).whatsapp.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Re-checked at tap time, so turning the mode off after
                                    // binding makes this button launch the action again.
                                    if (configureDefaultEnabled) {
                                        setDefaultAction(((ContactContextMultipleActionViewHolder)holder).whatsappCheckbox, label, "action_whatsapp");
                                    } else {
                                        mListener.onDialogContactOptionClickListener(ConstantUtils.WHATSAPP, mContact, label);
                                    }
                                }
                            }
                    );
                    ((ContactContextMultipleActionViewHolder)holder).dial.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (configureDefaultEnabled) {
                                        setDefaultAction(((ContactContextMultipleActionViewHolder)holder).dialCheckbox,label,"action_dial");
                                    }else{
                                        mListener.onDialogContactOptionClickListener(ConstantUtils.DIAL,mContact,label);
                                    }
                                }
                            }
                    );
                    ((ContactContextMultipleActionViewHolder)holder).sms.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (configureDefaultEnabled) {
                                        setDefaultAction(((ContactContextMultipleActionViewHolder)holder).smsCheckbox, label, "action_text");
                                    } else {
                                        mListener.onDialogContactOptionClickListener(ConstantUtils.SMS,mContact,label);
                                    }
                                }
                            }
                    );
                }else{
                    ((ContactContextMultipleActionViewHolder)holder).whatsapp.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mListener.onDialogContactOptionClickListener(ConstantUtils.WHATSAPP,mContact,label);
                                }
                            }
                    );
                    ((ContactContextMultipleActionViewHolder)holder).dial.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mListener.onDialogContactOptionClickListener(ConstantUtils.DIAL,mContact,label);
                                }
                            }
                    );
                    ((ContactContextMultipleActionViewHolder)holder).sms.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mListener.onDialogContactOptionClickListener(ConstantUtils.SMS,mContact,label);
                                }
                            }
                    );


                }
                break;
            // E-mail rows show the type label and one icon button whose tap sends mail or records
            // "action_email".
            case ConstantUtils.EMAIL:
                ((ContactEmailContextViewHolder)holder).label.setText(label);
                ((ContactEmailContextViewHolder)holder).labelType.setText((mList.get(position).getType()));
                ((ContactEmailContextViewHolder)holder).labelType.setVisibility(View.VISIBLE);
                if (configureDefaultEnabled) {
                    ((ContactEmailContextViewHolder)holder).icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (configureDefaultEnabled) {
                                        // Checking first makes the later setSelectedIcon call
                                        // inside setDefaultAction do nothing, because this box is
                                        // then already checked.
                                        setSelectedIcon(((ContactEmailContextViewHolder)holder).emailCheckbox);
                                        setDefaultAction(((ContactEmailContextViewHolder)holder).emailCheckbox, label, "action_email");
                                    } else {
                                        mListener.onDialogEmailClickListener(mContact, label);
                                    }
                                }
                            }
                    );
                }else{
                    ((ContactEmailContextViewHolder)holder).icon.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener sends the e-mail and closes the card.
                                    mListener.onDialogEmailClickListener(mContact, label);
                                }
                            }
                    );
                }
                ((ContactEmailContextViewHolder)holder).icon.setText(mList.get(position).getIcon());
                ((ContactEmailContextViewHolder)holder).emailCheckbox.setTag("email"+position);
                try {
                    // Unlike phone rows, only the label is compared; the stored action code is not
                    // checked here.
                    if(label.equals(selectedAction.getString("action_item"))){
                        setSelectedIcon(((ContactEmailContextViewHolder)holder).emailCheckbox);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Single-icon rows cannot become a default. In configure mode they are dimmed to 0.4
            // alpha and their icon is disabled, so no tap reaches the listener.
            default:
                ((ContactContextViewHolder)holder).labelType.setVisibility(View.GONE);
                if (configureDefaultEnabled) {
                    ((ContactContextViewHolder)holder).icon.setClickable(false);
                    ((ContactContextViewHolder)holder).icon.setEnabled(false);
                    holder.itemView.setAlpha((float) 0.4);
                }else{
                    // Alpha and enabled state are reset explicitly because a recycled holder may
                    // still carry the dimmed state from a bind in configure mode.
                    holder.itemView.setAlpha((float) 1);
                    ((ContactContextViewHolder)holder).icon.setEnabled(true);
                    ((ContactContextViewHolder)holder).icon.setClickable(true);
                    ((ContactContextViewHolder)holder).icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is captured at bind time; the item id is read from the
                            // list only when the icon is tapped.
                            mListener.onDialogClickListener(mList.get(position).getId(), mContact);
                        }
                    });
                }
                ((ContactContextViewHolder)holder).label.setText(label);
                ((ContactContextViewHolder)holder).icon.setText(mList.get(position).getIcon());
                break;
        }

    }
    /**
     * Moves the default mark to checkboxView. The first call only remembers the box, and checks it
     * if the mode is on. Later calls act only when the new box is unchecked and its tag differs
     * from the remembered one. Example: with "dial2" checked, passing "sms2" unchecks dial2,
     * remembers sms2 and checks it.
     */
    final void setSelectedIcon(FlipCheckBox checkboxView) {
        if (selectedView==null) {
            selectedView = checkboxView;
            if(configureDefaultEnabled){
                selectedView.setChecked(true);
            }
        }else if(!checkboxView.isChecked() && !selectedView.getTag().equals(checkboxView.getTag())){
            selectedView.setChecked(false);
            selectedView=checkboxView;
            if(configureDefaultEnabled){
                selectedView.setChecked(true);
            }
        }

    }

    /**
     * Stores the tapped row's label and action code, for example "action_dial", then reports the
     * JSON string, moves the check mark and refreshes the header, in that order.
     */
    final void setDefaultAction(FlipCheckBox checkBox, String selectedValue, String actionType) {
        try {
            selectedAction.put("action_item",selectedValue);
            selectedAction.put("action",actionType);
            // The listener receives the new selection as a string before the check mark moves; the
            // header update comes last.
            mListener.onDefaultSelected(selectedAction.toString());
            setSelectedIcon(checkBox);
            mListener.updatePopupHeader(selectedAction.toString(),configureDefaultEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Holder for single-icon rows: a label, a hidden type label and an icon button drawn with the
     * material icon font.
     */
    public static class ContactContextViewHolder extends RecyclerView.ViewHolder{
        TextView label;
        Button icon;
        TextView labelType;
        public ContactContextViewHolder(View v) {
            super(v);
            // The row itself does not react to taps; only its buttons carry listeners.
            v.setClickable(false);
            label=(TextView)v.findViewById(R.id.label) ;
            labelType=(TextView)v.findViewById(R.id.label_type);
            icon=(Button)v.findViewById(R.id.icon);
            icon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        }
    }
    public static class ContactEmailContextViewHolder extends RecyclerView.ViewHolder{
        TextView label;
        Button icon;
        TextView labelType;
        FlipCheckBox emailCheckbox;
        public ContactEmailContextViewHolder(View v) {
            super(v);
            v.setClickable(false);
            label=(TextView)v.findViewById(R.id.label) ;
            emailCheckbox=(FlipCheckBox)v.findViewById(R.id.email_check);
            // Checking the box disables both the e-mail button and the box, so the current default
            // can be neither re-chosen nor unchecked by a tap. Unchecking it enables both again.
            emailCheckbox.setOnFlipCheckedChangeListener(new OnFlipCheckedChangeListener() {
                @Override
                public void onCheckedChanged(FlipCheckBox flipCheckBox, boolean b) {
                    icon.setEnabled(!b);
                    emailCheckbox.setEnabled(!b);
                }
            });
            labelType=(TextView)v.findViewById(R.id.label_type);
            icon=(Button)v.findViewById(R.id.icon);
            try {
                // Replaces the box's checked image with the e-mail icon. A reflection failure is
                // only logged, and the stock image stays.
                setSelectionIcon(emailCheckbox, R.xml.mi_email,v.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            icon.setTypeface(DrawerApplication.MATERIAL_ICONS);
        }
    }
    /**
     * Holder for phone rows, with a button and a flip box for each of dial, SMS and WhatsApp; the
     * WhatsApp pair is hidden for plain dial items.
     */
    public static class ContactContextMultipleActionViewHolder extends RecyclerView.ViewHolder{
        TextView label;
        Button dial,sms,whatsapp;
        TextView labelType;
        FlipCheckBox dialCheckbox,smsCheckbox,whatsappCheckbox;
        public ContactContextMultipleActionViewHolder(View v) {
            super(v);
            v.setClickable(false);
            label=(TextView)v.findViewById(R.id.label) ;
            labelType=(TextView)v.findViewById(R.id.label_type);
            dial=(Button)v.findViewById(R.id.dial);
            sms=(Button)v.findViewById(R.id.sms);
            whatsapp=(Button)v.findViewById(R.id.whatsapp);
            whatsappCheckbox=(FlipCheckBox)v.findViewById(R.id.whatsapp_check);
            // Each flip box locks its own button and itself while checked, and releases both once
            // setSelectedIcon unchecks it.
            whatsappCheckbox.setOnFlipCheckedChangeListener(
                    new OnFlipCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(FlipCheckBox flipCheckBox, boolean b) {
                            whatsapp.setEnabled(!b);
                            whatsappCheckbox.setEnabled(!b);
                        }
                    }



            );
            smsCheckbox=(FlipCheckBox)v.findViewById(R.id.sms_check);
            smsCheckbox.setOnFlipCheckedChangeListener(
                    new OnFlipCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(FlipCheckBox flipCheckBox, boolean b) {
                            sms.setEnabled(!b);
                            smsCheckbox.setEnabled(!b);
                        }
                    }



            );
            dialCheckbox=(FlipCheckBox)v.findViewById(R.id.call_check);
            dialCheckbox.setOnFlipCheckedChangeListener(
                    new OnFlipCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(FlipCheckBox flipCheckBox, boolean b) {
                            dial.setEnabled(!b);
                            dialCheckbox.setEnabled(!b);
                        }
                    }



            );

            try {
                setSelectionIcon(dialCheckbox, R.xml.mi_dial, v.getContext());
                setSelectionIcon(smsCheckbox,R.xml.mi_text, v.getContext());
                // The WhatsApp icon comes from the FontAwesome font, so the shared typeface holder
                // is switched to it just before that icon is inflated.
                FontIconTypefaceHolder.init(v.getContext().getAssets(), "font/FontAwesome.otf");
                setSelectionIcon(whatsappCheckbox, R.xml.mi_whatsapp, v.getContext());
                // Switched back to the material icon font, so later FontIconDrawable inflations
                // use it again.
                FontIconTypefaceHolder.init(v.getContext().getAssets(), "font/MaterialIcons-Regular.ttf");

            } catch (Exception e) {
                e.printStackTrace();
            }
            dial.setTypeface(DrawerApplication.MATERIAL_ICONS);
            sms.setTypeface(DrawerApplication.MATERIAL_ICONS);
            // The WhatsApp button draws its glyph from FontAwesome, while dial and SMS use the
            // material icon font.
            whatsapp.setTypeface(DrawerApplication.FONT_AWESOME);
        }
    }

}
