/*
 * Builds menu categories from the asset custom_menu_categories.json, which is parsed once in the
 * constructor and held in menuJson. Each getter builds a fresh list from a named array in that
 * JSON, and getTextGroups appends a fixed feedback entry to its list.
 */
package nz.co.zenteto.dao;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.R;
import nz.co.zenteto.data_and_sync.entity.MenuCategory;
import nz.co.zenteto.util.JsonArrayIterator;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuCategoryDao {

    private Context context;
    private JSONObject menuJson = null;

    public MenuCategoryDao(Context context) {
        this.context = context;

        try {
            menuJson = new JSONObject(JsonUtil.readAsset(context, "custom_menu_categories.json"));
        } catch (JSONException e) {
            Log.e("MenuCategoryDAO", "Error loading custom menu category json");
            e.printStackTrace();
        }
    }

    /**
     * A group name missing from the JSON, or a malformed entry, raises a JSONException that is
     * caught here. The result is then the categories built so far, or an empty list.
     */
    private List<MenuCategory> loadGroup(String groupName) {
        List<MenuCategory> categories = new ArrayList<MenuCategory>();

        try {
            JsonArrayIterator<JSONObject> iterator = new JsonArrayIterator<JSONObject>(menuJson.getJSONArray(groupName));

            for (JSONObject jsonItem : iterator) {
                MenuCategory cat = new MenuCategory(jsonItem);
                categories.add(cat);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categories;
    }

    public List<MenuCategory> getIconGroups() {
        return loadGroup("icon_group");
    }

    public List<MenuCategory> getTextGroups() {
        // loadGroup returns a new list on every call, so each call gets exactly one feedback item
        // at the end.
        List<MenuCategory> cat = loadGroup("text_group");

        //Add a feedback item to the menu
        MenuCategory menuCat = new MenuCategory("Email App Feedback");
        menuCat.setType("feedback");
        menuCat.setTitleStringResource("menu_app_feedback");
        menuCat.setId(20001);
        menuCat.setEmail(context.getString(R.string.feedback_email));
        menuCat.setEmailSubject("Feedback");
        cat.add(menuCat);

        return cat;
    }
}
