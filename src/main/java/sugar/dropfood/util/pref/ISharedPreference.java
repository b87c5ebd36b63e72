/*
 * Contract for one stored preference of type T, addressed by a key.
 */
package sugar.dropfood.util.pref;

public interface ISharedPreference<T> {

    void setKey(String key);

    void setValue(T value);

    T getValue();
}
