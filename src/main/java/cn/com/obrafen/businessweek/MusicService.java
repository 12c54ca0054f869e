package cn.com.obrafen.businessweek;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound audio service; MusicConnection keeps the bound instance in MyApplication.
 */
public class MusicService extends Service {
    private final IBinder binder = new MusicBinder();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class MusicConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyApplication.musicService = ((MusicBinder) service).getService();
            MyApplication.isMusicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyApplication.musicService = null;
            MyApplication.isMusicBound = false;
        }
    }
}
