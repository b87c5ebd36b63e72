package sugar.dropfood.data;

/**
 * One top-up amount chip and whether it is selected.
 */
public class DenominationData {

    // Properties
    private Integer value;
    private boolean selected;

    public Integer getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
