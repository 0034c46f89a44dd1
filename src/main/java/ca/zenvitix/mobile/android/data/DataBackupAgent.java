/*
 * Registers one shared-preferences backup helper so the Android backup service saves and restores
 * the "ZENVITIX_PREFS" preferences under the key "TDB".
 */
package ca.zenvitix.mobile.android.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class DataBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper backupHelper =
                new SharedPreferencesBackupHelper(this,
                        "ZENVITIX_PREFS");
        addHelper("TDB", backupHelper);
    }
}
