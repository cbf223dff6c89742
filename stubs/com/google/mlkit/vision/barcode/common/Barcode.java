// Stands in for ML Kit barcode scanning, whose native Android decoder cannot load on the JVM;
// decoding is handed on to ZXing.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;
import com.google.zxing.Result;
import com.google.zxing.client.result.*;
import java.util.*;

public class Barcode {
  public static final int FORMAT_ALL_FORMATS = 0, FORMAT_CODE_128 = 1,
      FORMAT_CODE_39 = 2, FORMAT_CODE_93 = 4, FORMAT_CODABAR = 8, FORMAT_DATA_MATRIX = 16,
      FORMAT_EAN_13 = 32, FORMAT_EAN_8 = 64, FORMAT_ITF = 128, FORMAT_QR_CODE = 256,
      FORMAT_UPC_A = 512, FORMAT_UPC_E = 1024, FORMAT_PDF417 = 2048, FORMAT_AZTEC = 4096;
  public static final int TYPE_UNKNOWN = 0, TYPE_CONTACT_INFO = 1, TYPE_EMAIL = 2, TYPE_ISBN = 3,
      TYPE_PHONE = 4, TYPE_PRODUCT = 5, TYPE_SMS = 6, TYPE_TEXT = 7, TYPE_URL = 8, TYPE_WIFI = 9,
      TYPE_GEO = 10, TYPE_CALENDAR_EVENT = 11, TYPE_DRIVER_LICENSE = 12;

  private final String raw;
  private final int format;
  private final Rect box;
  private String display;
  private int type = TYPE_UNKNOWN;
  private ParsedResult p;

  public Barcode(Result r, int format, Rect box) {
    raw = display = r.getText();
    this.format = format;
    this.box = box;
    if (raw == null || raw.isEmpty()) return;
    // PDF417 text starting with "@\n" becomes TYPE_DRIVER_LICENSE unparsed, so its display value
    // stays the raw text and every typed getter returns null, where ML Kit parses the licence
    // fields.
    if (format == FORMAT_PDF417 && raw.startsWith("@\n")) { type = TYPE_DRIVER_LICENSE; return; }
    p = ResultParser.parseResult(r);
    display = p.getDisplayResult();
    type = switch (p.getType()) {
      case ADDRESSBOOK -> TYPE_CONTACT_INFO;
      case EMAIL_ADDRESS -> TYPE_EMAIL;
      case ISBN -> TYPE_ISBN;
      case TEL -> TYPE_PHONE;
      case PRODUCT -> TYPE_PRODUCT;
      case SMS -> TYPE_SMS;
      case URI -> TYPE_URL;
      case WIFI -> TYPE_WIFI;
      case GEO -> TYPE_GEO;
      case CALENDAR -> TYPE_CALENDAR_EVENT;
      default -> TYPE_TEXT;
    };
  }

  private static String first(String[] a) { return a == null || a.length == 0 ? null : a[0]; }
  private static List<String> list(String[] a) { return a == null ? List.of() : Arrays.asList(a); }

  public String getRawValue() { return raw; }
  public String getDisplayValue() { return display; }
  public int getFormat() { return format; }
  public int getValueType() { return type; }
  public Rect getBoundingBox() { return box; }
  public Email getEmail() {
    return p instanceof EmailAddressParsedResult e ? new Email(first(e.getTos()), e.getSubject(), e.getBody()) : null;
  }
  public Phone getPhone() { return p instanceof TelParsedResult t ? new Phone(t) : null; }
  public UrlBookmark getUrl() { return p instanceof URIParsedResult u ? new UrlBookmark(u) : null; }
  public WiFi getWifi() { return p instanceof WifiParsedResult w ? new WiFi(w) : null; }
  public ContactInfo getContactInfo() { return p instanceof AddressBookParsedResult a ? new ContactInfo(a) : null; }

  public static class Email {
    private final String address, subject, body;
    Email(String a, String s, String b) { address = a; subject = s; body = b; }
    public String getAddress() { return address; }
    public String getSubject() { return subject; }
    public String getBody() { return body; }
  }
  public static class Phone {
    private final TelParsedResult t;
    Phone(TelParsedResult t) { this.t = t; }
    public String getNumber() { return t.getNumber(); }
  }
  public static class UrlBookmark {
    private final URIParsedResult u;
    UrlBookmark(URIParsedResult u) { this.u = u; }
    public String getTitle() { return u.getTitle(); }
    public String getUrl() { return u.getURI(); }
  }
  public static class WiFi {
    public static final int TYPE_OPEN = 1, TYPE_WPA = 2, TYPE_WEP = 3;
    private final WifiParsedResult w;
    WiFi(WifiParsedResult w) { this.w = w; }
    public String getSsid() { return w.getSsid(); }
    public String getPassword() { return w.getPassword(); }
    public int getEncryptionType() {
      // A missing encryption becomes the text "null" and so TYPE_OPEN; any value starting with WPA
      // or SAE, WPA2 and WPA3 included, gives TYPE_WPA.
      String t = String.valueOf(w.getNetworkEncryption()).toUpperCase();
      return t.startsWith("WPA") || t.startsWith("SAE") ? TYPE_WPA : t.startsWith("WEP") ? TYPE_WEP : TYPE_OPEN;
    }
  }
  public static class Address {
    private final String[] lines;
    Address(String[] l) { lines = l; }
    public String[] getAddressLines() { return lines; }
  }
  public static class PersonName {
    private final String formatted;
    PersonName(String f) { formatted = f; }
    public String getFormattedName() { return formatted; }
  }
  public static class ContactInfo {
    private final AddressBookParsedResult a;
    ContactInfo(AddressBookParsedResult a) { this.a = a; }
    public List<Address> getAddresses() {
      return list(a.getAddresses()).stream().map(s -> new Address(s.split("\n"))).toList();
    }
    /**
     * Contact emails carry only the address, with subject and body null, and getName fills only
     * the formatted name.
     */
    public List<Email> getEmails() { return list(a.getEmails()).stream().map(s -> new Email(s, null, null)).toList(); }
    public PersonName getName() { return new PersonName(first(a.getNames())); }
    public String getOrganization() { return a.getOrg(); }
    public String getTitle() { return a.getTitle(); }
    public List<String> getUrls() { return list(a.getURLs()); }
  }
}
