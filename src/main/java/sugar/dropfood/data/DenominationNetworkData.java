package sugar.dropfood.data;

/**
 * One mobile carrier: display name, short code sent to the server, icon and selection.
 */
public class DenominationNetworkData {

    // Properties
    private String name;
    private String shortName;
    private String excludeValue;
    private int networkIcon;
    private boolean enabled;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Amounts the carrier does not sell, separated by ";", e.g. "60;1000".
     */
    public void setExcludeValue(String excludeValue) {
        this.excludeValue = excludeValue;
    }

    public int getNetworkIcon() {
        return networkIcon;
    }

    public void setNetworkIcon(int networkIcon) {
        this.networkIcon = networkIcon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
