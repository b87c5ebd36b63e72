/*
 * Holds the answer about a phone number: the number, the owner's name, the carrier and two account
 * flags, which stay false when never set.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.util.StringUtils;

public class CheckPhoneEvent extends BaseEvent {
    private String number;
    private String name;
    private String carrier;
    private boolean has_account;
    private boolean changed_pass;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setHasAccount(boolean has_account) {
        this.has_account = has_account;
    }

    public void setChangedPass(boolean changed_pass) {
        this.changed_pass = changed_pass;
    }

    /**
     * Delegates to StringUtils.isSamePhone with the stored number first, so a listener can match
     * this answer against the number it asked about.
     */
    public boolean isSamePhone(String number) {
        return StringUtils.isSamePhone(this.number, number);
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isHasAccount() {
        return has_account;
    }

    public boolean isChangedPass() {
        return changed_pass;
    }
}
