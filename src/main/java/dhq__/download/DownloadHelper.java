package dhq__.download;

import android.app.DownloadManager;
import android.content.Context;

import dhq__.app.AppController;
import dhq__.database.DatabaseHelper;

import java.io.File;

//Controls the downloads that Android's DownloadManager runs
public class DownloadHelper {

    private static final DownloadHelper instance = new DownloadHelper();

    public static DownloadHelper getInstance() {
        return instance;
    }

    //Stops the download in DownloadManager
    public void cancelDownload(long id) {
        DownloadManager manager = (DownloadManager) AppController.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(id);
    }

    //Removes the downloaded file and the download's record
    public void removeDownload(long id, String localPath) {
        if (localPath != null) {
            new File(localPath).delete();
        }
        DatabaseHelper.getInstance().deleteDownload(id);
    }
}
