package com.galtanex.drawerapp.entity;

/**
 * One row of a contact's context card. Number rows (id 6 = dial, 8 = WhatsApp) carry the
 * WhatsApp, dial and text glyphs; the other rows (10 = email, 4 = add to home, 3 = open) carry a
 * single icon glyph. label is the number, address or caption; type is the number or email type.
 */
public class ContactContextItem extends PlainContextItem {

    private String whatsApp;
    private String dial;
    private String sms;
    private String type;

    public ContactContextItem(int id, String label, String whatsApp, String dial, String sms, String type) {
        this(id, label, null, type);
        this.whatsApp = whatsApp;
        this.dial = dial;
        this.sms = sms;
    }

    public ContactContextItem(int id, String label, String icon, String type) {
        super(id, label, icon);
        this.type = type;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public String getDial() {
        return dial;
    }

    public String getSms() {
        return sms;
    }

    public String getType() {
        return type;
    }
}
