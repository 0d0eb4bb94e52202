package com.galmeren.eas.contacts;

/**
 * One contact: a row of the per-account DB_EAS_CONTACT_REFERENCE table, a contact parsed from a
 * Sync response, or a corporate directory (GAL) hit. Every text field starts as "" so that callers
 * can trim() it without a null check.
 *
 * Phones are held in five slots set with setPhone(1..5): 1 fax, 2 home, 3 mobile, 4 other, 5 work;
 * getPhones() returns them in that order (index 0 is fax). Addresses are held in fifteen entries
 * set with setAddress(1..3, street, city, state, country, postal code): 1 home, 2 work, 3 other;
 * getAddresses() returns the home, work and other parts in that order.
 *
 * STATUS values: 0 added on the device and not yet on the server, 1 changed on the device,
 * 2 deleted on the device, 3 in step with the server. A new record (as parsed from the server)
 * starts at 3; the screens set 0, 1 or 2 for local changes.
 */
public class ContactRecord {
    private String id = "";
    private String serverId = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String jobTitle = "";
    private String officeLocation = "";
    private String companyName = "";
    private String photoUrl = "";
    private String alias = "";
    private String email1 = "";
    private String email2 = "";
    private String email3 = "";
    private String imAddress = "";
    private String webPage = "";
    private String notes = "";
    private String deletedItems = "";
    private String accountEmail = "";
    private int status = 3;
    private final String[] phones = {"", "", "", "", ""};
    private final String[] addresses = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The local row id (_id); the client id of an Add request. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = text(id);
    }

    public String getClientId() {
        return id;
    }

    public void setClientId(String clientId) {
        this.id = text(clientId);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = text(serverId);
    }

    /**
     * The server id: a contact the server knows has one; a contact added on the device has none
     * until its Add is answered.
     */
    public String getFileAs() {
        return serverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = text(firstName);
    }

    public void setName(String name) {
        setFirstName(name);
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = text(middleName);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = text(lastName);
    }

    /** The non-blank first, middle and last names joined by single spaces. */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        String[] parts = {firstName, middleName, lastName};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(parts[i].trim());
            }
        }
        return name.toString();
    }

    public String getDisplayName() {
        return getFullName();
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = text(jobTitle);
    }

    public String getOfficeLocation() {
        return officeLocation;
    }

    public void setOfficeLocation(String officeLocation) {
        this.officeLocation = text(officeLocation);
    }

    public String getOffice() {
        return officeLocation;
    }

    public void setOffice(String office) {
        setOfficeLocation(office);
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = text(companyName);
    }

    public String getCompany() {
        return companyName;
    }

    public void setCompany(String company) {
        setCompanyName(company);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = text(photoUrl);
    }

    public void setAlias(String alias) {
        this.alias = text(alias);
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = text(email1);
    }

    public void setEmail(String email) {
        setEmail1(email);
    }

    public String getEmailAddress() {
        return email1;
    }

    public String getEmailPrimary() {
        return email1;
    }

    public String getHomeEmail() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = text(email2);
    }

    public String getEmailSecondary() {
        return email2;
    }

    public String getWorkEmail() {
        return email2;
    }

    public String getEmail3() {
        return email3;
    }

    public void setEmail3(String email3) {
        this.email3 = text(email3);
    }

    public String getEmailTertiary() {
        return email3;
    }

    public String getOtherEmail() {
        return email3;
    }

    /** The three e-mail addresses, in order. */
    public String[] getEmails() {
        return new String[] {email1, email2, email3};
    }

    public String getImAddress() {
        return imAddress;
    }

    public void setImAddress(String imAddress) {
        this.imAddress = text(imAddress);
    }

    public String getIm() {
        return imAddress;
    }

    public void setIm(String im) {
        setImAddress(im);
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = text(webPage);
    }

    public String getWebpage() {
        return webPage;
    }

    public void setWebpage(String webPage) {
        setWebPage(webPage);
    }

    public String getWebsite() {
        return webPage;
    }

    public void setWebsite(String webPage) {
        setWebPage(webPage);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = text(notes);
    }

    /** Slot 1 fax, 2 home, 3 mobile, 4 other, 5 work. */
    public void setPhone(int slot, String number) {
        phones[slot - 1] = text(number);
    }

    /** The five phones: fax, home, mobile, other, work. */
    public String[] getPhones() {
        return phones.clone();
    }

    public String[] getPhoneNumbers() {
        return getPhones();
    }

    public String[] getNameFields() {
        return getPhones();
    }

    /** The first non-blank phone, in slot order; "" when there is none. */
    public String getPhone() {
        for (int i = 0; i < phones.length; i++) {
            if (phones[i].trim().length() > 0) {
                return phones[i];
            }
        }
        return "";
    }

    /** Address 1 home, 2 work, 3 other. */
    public void setAddress(int which, String street, String city, String state, String country,
            String postalCode) {
        int start = (which - 1) * 5;
        addresses[start] = text(street);
        addresses[start + 1] = text(city);
        addresses[start + 2] = text(state);
        addresses[start + 3] = text(country);
        addresses[start + 4] = text(postalCode);
    }

    public void setGroup(int which, String street, String city, String state, String country,
            String postalCode) {
        setAddress(which, street, city, state, country, postalCode);
    }

    /** Fifteen entries: street, city, state, country, postal code of home, work, other. */
    public String[] getAddresses() {
        return addresses.clone();
    }

    public String[] getAddressLines() {
        return getAddresses();
    }

    public String[] getAddressParts() {
        return getAddresses();
    }

    public String[] getAddressFields() {
        return getAddresses();
    }

    public String[] getNoteLines() {
        return getAddresses();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setState(int status) {
        setStatus(status);
    }

    public void setType(int status) {
        setStatus(status);
    }

    /** Fields cleared on the device, each "B:Field/" followed by \037, sent with the next Change. */
    public String getDeletedItems() {
        return deletedItems;
    }

    public void setDeletedItems(String deletedItems) {
        this.deletedItems = text(deletedItems);
    }

    public void setPendingMessage(String deletedItems) {
        setDeletedItems(deletedItems);
    }

    /** The account the contact was loaded from (universal list of all accounts). */
    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = text(accountEmail);
    }
}
