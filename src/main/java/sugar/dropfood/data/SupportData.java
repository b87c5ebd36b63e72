/*
 * Holds one help entry that Gson reads from "id", "title" and "description". Only the title and
 * the HTML body have getters; id can be set but has no getter.
 */
package sugar.dropfood.data;

import com.google.gson.annotations.SerializedName;

/**
 * One FAQ entry; the description is HTML.
 */
public class SupportData {

    // Properties
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
