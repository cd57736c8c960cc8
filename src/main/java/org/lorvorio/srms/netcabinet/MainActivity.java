package org.lorvorio.srms.netcabinet;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.lorvorio.srms.netcabinet.event.ScanningGunEvent;
import org.lorvorio.srms.netcabinet.fragment.HomeFragment;
import org.lorvorio.srms.netcabinet.resolver.MainBoardResolver;
import org.lorvorio.srms.netcabinet.service.CabinetAccessService;
import org.lorvorio.srms.netcabinet.service.ChemAccessService;

/**
 * 主界面: hosts the pages, starts the sync services and the main board, and turns the scanning
 * gun's typing into ScanningGunEvent.
 */
public class MainActivity extends SupportActivity {

    /** 扫码枪输入缓存: the gun types a code like a keyboard and ends it with Enter */
    private final StringBuilder scanBuffer = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs only on the first creation; on recreation the restored stack already holds the
        // root, and a second load would add another.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, HomeFragment.newInstance());
        }

        // Both sync services are started on every onCreate, including after recreation.
        ChemAccessService.startService(this);
        CabinetAccessService.startService(this);

        // The port falls back to /dev/ttysWK1 when the setting is missing or was cleared in the
        // device settings.
        String mainBoardPort = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE)
                .getString("MAIN_BOARD_PORT", "/dev/ttysWK1");
        // The port is read only here, so a changed setting takes effect the next time the activity
        // is created.
        MainBoardResolver.getInstance().init(mainBoardPort);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The board is closed after super.onDestroy.
        MainBoardResolver.getInstance().close();
    }

    /**
     * The gun's characters and the Enter that ends a code are taken here, so they reach no
     * focused view; other keys pass on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // An Enter with nothing buffered is a plain key press and goes on to the focused view.
            if (scanBuffer.length() == 0) {
                return super.dispatchKeyEvent(event);
            }
            // Only the down event posts; the up is consumed too. For example, the keys "A", "B",
            // "1" and then Enter post "AB1" and empty the buffer.
            if (down) {
                String code = scanBuffer.toString();
                scanBuffer.setLength(0);
                EventBus.getDefault().post(new ScanningGunEvent(code));
            }
            return true;
        }
        // Every key that carries a character is consumed on both down and up, so hardware typing
        // never reaches a view.
        if (event.getUnicodeChar() != 0) {
            if (down) {
                scanBuffer.append((char) event.getUnicodeChar());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
