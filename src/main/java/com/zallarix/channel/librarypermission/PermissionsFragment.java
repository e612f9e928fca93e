package com.zallarix.channel.librarypermission;

import android.app.Fragment;
import android.util.SparseArray;

/**
 * Headless fragment that PermissionUtils adds to the host activity: it asks the system for
 * permissions and hands each result back to the PermissionUtils registered under its request code.
 */
public class PermissionsFragment extends Fragment {
    private final SparseArray<PermissionUtils> requests = new SparseArray<>();

    public PermissionsFragment() {
    }

    void addRequest(int requestCode, PermissionUtils utils) {
        requests.put(requestCode, utils);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils utils = requests.get(requestCode);
        if (utils != null) {
            requests.remove(requestCode);
            utils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
