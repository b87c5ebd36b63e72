/*
 * Holds the signed-in user's profile. Gson matches each field to the JSON key in its annotation,
 * and the rest of the app reads and writes it through the getters and setters. username maps to
 * "phone", so the phone number serves as the sign-in name. roles has no annotation, so it is
 * filled only from a key spelled "roles" or through setRoles. toString prints the name, credits,
 * points and roles, and leaves out email, birthday, avatar and the invite fields.
 */
package sugar.dropfood.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The signed-in user's profile, filled by AppParser.parseUserData. The birthday is kept as
 * dd/MM/yyyy and the roles as their names.
 */
public class UserData {

    // Properties
    @SerializedName("phone")
    private String username;
    @SerializedName("full_name")
    private String fullname;
    @SerializedName("dob")
    private String birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("email")
    private String email;
    @SerializedName("avatar")
    private String avatar;
    /**
     * The credit balance is a float, so it can hold a fraction. The point balance below is a long,
     * so points are always whole numbers.
     */
    @SerializedName("c_balance")
    private float credits;
    @SerializedName("balance_updated_at")
    private String creditsUpdatedAt;
    @SerializedName("p_balance")
    private long point;
    @SerializedName("invite_code")
    private String inviteCode;
    /**
     * inviteCode and inviteRef are separate keys, and each has its own getter and setter.
     */
    @SerializedName("invite_ref")
    private String inviteRef;
    /**
     * Stays null until setRoles is called or a "roles" key is parsed. getRoles returns this same
     * list, so changing the returned list changes the profile.
     */
    private ArrayList<String> roles;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public float getCredits() {
        return credits;
    }

    public void setCredits(float credits) {
        this.credits = credits;
    }

    public String getCreditsUpdatedAt() {
        return creditsUpdatedAt;
    }

    public void setCreditsUpdatedAt(String creditsUpdatedAt) {
        this.creditsUpdatedAt = creditsUpdatedAt;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteRef() {
        return inviteRef;
    }

    public void setInviteRef(String inviteRef) {
        this.inviteRef = inviteRef;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return "UserData{username=" + username + ", fullname=" + fullname + ", credits=" + credits
                + ", point=" + point + ", roles=" + roles + "}";
    }
}
