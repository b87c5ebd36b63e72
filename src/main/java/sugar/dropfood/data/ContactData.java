/*
 * Holds one contact, a name and a phone number, together with five yes/no flags, and can be passed
 * between Android components as a Parcelable. The flags are stored as 0/1 ints but exposed as
 * booleans. A contact's identity is its phone number. equals and hashCode use only the phone
 * number, and updateContact and isSamePhone match contacts through StringUtils.isSamePhone.
 * isMatchedFilter supports search by phone number or by name.
 */
package sugar.dropfood.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import sugar.dropfood.util.StringUtils;

public class ContactData implements Parcelable {


    // Properties
    private String fullName;
    private String phoneNumber;
    /**
     * Flags are kept as ints so they can be written to a Parcel with writeInt. Getters treat any
     * positive value as true, and the setters only ever store 0 or 1.
     */
    private int isFromBooks;
    private int isOwner;
    private int hasAccount;
    private int changedPassword;
    private int updated;

    public ContactData() {
        fullName = "";
        phoneNumber = "";

        isFromBooks = 0;
        isOwner = 0;
        hasAccount = 0;
        changedPassword = 0;
        updated = 0;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods in step.
     */
    public ContactData(Parcel in) {
        fullName = in.readString();
        phoneNumber = in.readString();
        isFromBooks = in.readInt();
        isOwner = in.readInt();
        hasAccount = in.readInt();
        changedPassword = in.readInt();
        updated = in.readInt();
    }

    public static final Creator<ContactData> CREATOR = new Creator<ContactData>() {
        @Override
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }

        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    public String getName() {
        return fullName;
    }

    public void setName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Sets the name only while the current one is null or empty, so a name already set is never
     * overwritten.
     */
    public void updateNameIfNeeds(String fullName){
        if (TextUtils.isEmpty(this.fullName)){
            this.fullName = fullName;
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isFromBooks() {
        return isFromBooks > 0;
    }

    public void setFromBooks(boolean fromBooks) {
        if (fromBooks) {
            isFromBooks = 1;
        } else {
            isFromBooks = 0;
        }
    }

    public boolean isOwner() {
        return isOwner > 0;
    }

    public void setOwner(boolean isOwner) {
        if (isOwner) {
            this.isOwner = 1;
        } else {
            this.isOwner = 0;
        }
    }

    public boolean hasAccount() {
        return hasAccount > 0;
    }

    public void setHasAccount(boolean hasAccount) {
        if (hasAccount) {
            this.hasAccount = 1;
        } else {
            this.hasAccount = 0;
        }
    }

    public boolean getChangedPassword() {
        return changedPassword > 0;
    }

    public void setChangedPassword(boolean changedPassword) {
        if (changedPassword) {
            this.changedPassword = 1;
        } else {
            this.changedPassword = 0;
        }
    }

    public boolean getUpdated() {
        return updated > 0;
    }

    public void setUpdated(boolean updated) {
        if (updated) {
            this.updated = 1;
        } else {
            this.updated = 0;
        }
    }

    /**
     * When the phone numbers match under StringUtils.isSamePhone, copies the account and password
     * flags from the other contact. The other contact's name is used only if this one has none,
     * and the contact is marked as updated. Returns false and changes nothing otherwise.
     */
    public boolean updateContact(ContactData contact){
        if (StringUtils.isSamePhone(phoneNumber, contact.getPhoneNumber())){
            hasAccount = contact.hasAccount;
            changedPassword = contact.changedPassword;
            if (TextUtils.isEmpty(fullName)) {
                fullName = contact.getName();
            }
            updated = 1;

            return true;
        }

        return false;
    }

    public boolean isMatchedFilter(String filter){
        // Tries a phone number match first. If that fails, the filter is matched as a substring of
        // the name, after both strings pass through StringUtils.vietnameseToPlainText.
        boolean is_find = StringUtils.isSamePhone(phoneNumber, filter);

        if (!is_find){
            is_find = StringUtils.vietnameseToPlainText(fullName).contains(StringUtils.vietnameseToPlainText(filter));
        }

        return is_find;
    }

    public boolean isSamePhone(String phoneNumber) {
        return StringUtils.isSamePhone(this.phoneNumber, phoneNumber);
    }

    /**
     * Equality ignores the name and all flags, so hash-based collections hold at most one entry
     * per phone number. Comparison uses equalsIgnoreCase on the raw strings.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactData) {
            ContactData contact = (ContactData) obj;
            return (this.phoneNumber.equalsIgnoreCase(contact.phoneNumber));
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.phoneNumber.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor.
        dest.writeString(fullName);
        dest.writeString(phoneNumber);
        dest.writeInt(isFromBooks);
        dest.writeInt(isOwner);
        dest.writeInt(hasAccount);
        dest.writeInt(changedPassword);
        dest.writeInt(updated);
    }
}
