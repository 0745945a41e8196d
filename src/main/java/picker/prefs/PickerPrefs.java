/*
 * Reads and writes one private SharedPreferences file: setFolderName saves with apply,
 * getFolderName returns null until a name is stored, and isDebugEnabled defaults to false.
 */
package picker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PickerPrefs {
	public SharedPreferences	folderName;

	public PickerPrefs(Context context) {
		folderName = context.getSharedPreferences("com.kbeanie.multipicker.preferences", Context.MODE_PRIVATE);
	}

	public String getFolderName() {
		return folderName.getString("folder_name", null);
	}

	public void setFolderName(String folder) {
		folderName.edit().putString("folder_name", folder).apply();
	}

	public boolean isDebugEnabled() {
		return folderName.getBoolean("key_debug", false);
	}
}
