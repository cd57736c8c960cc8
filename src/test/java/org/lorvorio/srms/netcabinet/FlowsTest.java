package org.lorvorio.srms.netcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lorvorio.srms.netcabinet.TestSupport.send;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cabinetserver.CabinetServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorvorio.srms.netcabinet.fragment.HomeFragment;
import org.lorvorio.srms.netcabinet.fragment.NewSaveFragment;
import org.lorvorio.srms.netcabinet.fragment.SaveFragment;
import org.lorvorio.srms.netcabinet.fragment.ScanQrFragment;
import org.lorvorio.srms.netcabinet.fragment.TakeFragment;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.model.OpenRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Return, new stock and take, from the scan through the door to the records, with the QR pages
 * served by the cabinet server stand-in.
 */
public class FlowsTest extends AppTest {

    private CabinetServer server;

    @Before
    public void setUp() throws Exception {
        server = new CabinetServer(80, new File("stubs/cabinetserver/data.json"));
        server.start();
        new Cabinet(1, "A柜", 11).save();
        new Cabinet(2, "B柜", 12).save();
        startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ChemicalStock stock(String code, int cabinetCode, int status) {
        ChemicalStock stock = new ChemicalStock();
        stock.setStoreId(code);
        stock.setName("试剂" + code);
        stock.setBarcode("http://qr.example/" + code);
        stock.setCabinetCode(cabinetCode);
        stock.setStatus(status);
        stock.setWeight(80);
        stock.setSpecUnit("ml");
        stock.save();
        return stock;
    }

    /** What the face check hands to the home page for save (0x11) or take (0x12). */
    private void passFaceCheck(int requestCode) {
        Bundle data = new Bundle();
        data.putStringArrayList("PASS_ACTION_USER_NAME", new ArrayList<>(Arrays.asList("张三", "李四")));
        ((HomeFragment) top()).onFragmentResult(requestCode, SupportFragment.RESULT_OK, data);
        idle();
    }

    private List<ChemicalStock> currentList() {
        RecyclerView recyclerView = list(R.id.recycler_view);
        return ((org.lorvorio.srms.netcabinet.adapter.SaveListAdapter) recyclerView.getAdapter()).getDataList();
    }

    private void assertOpenRecords(int cabinetCode) {
        List<OpenRecord> openRecords = OpenRecord.listAll(OpenRecord.class, "ID");
        assertEquals(2, openRecords.size());
        assertEquals(1, openRecords.get(0).getType());
        assertEquals(2, openRecords.get(1).getType());
        assertEquals(cabinetCode, openRecords.get(1).getCabinetCode());
        assertEquals("[\"张三\",\"李四\"]", openRecords.get(1).getActUser());
    }

    @Test
    public void scanOffersReturnForKnownCodesAndNewStockForServedOnes() throws Exception {
        stock("OLD1", 0, 0);
        passFaceCheck(0x11);
        assertTrue(top() instanceof ScanQrFragment);

        scan("not-a-qr-code");
        assertEquals(activity.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());

        scan("http://qr.example/OLD1");
        assertEquals(activity.getString(R.string.sheet_save), pickSheetItem());
        assertTrue(top() instanceof SaveFragment);
        click(R.id.left_button);
        assertTrue(top() instanceof ScanQrFragment);

        scan("http://qr.example/E100");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.sheet_new), pickSheetItem());
        assertTrue(top() instanceof NewSaveFragment);
        assertEquals("无水乙醇", currentList().get(0).getName());

        click(R.id.left_button);
        scan("http://qr.example/NONE");
        waitFor(() -> activity.getString(R.string.barcode_error, "http://qr.example/NONE").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void returnPutsScannedStockIntoTheSelectedCell() throws Exception {
        stock("OLD1", 0, 0);
        stock("OLD2", 0, 0);
        passFaceCheck(0x11);
        scan("http://qr.example/OLD1");
        pickSheetItem();
        scan("http://qr.example/OLD2");
        assertEquals(2, currentList().size());
        assertEquals(activity.getString(R.string.quantity_text_format, 2), ((TextView) view(R.id.quantity)).getText().toString());

        // the scale's reading goes to the last row
        send(mainBoard, 0x01, 0x03, 0x04, 0x00, 0x00, 0x30, 0x39, 0x2e, 0x21);
        waitFor(() -> currentList().get(1).getWeight() == 1234.5);
        assertEquals(80, currentList().get(0).getWeight(), 0);

        throughTheDoor(1, 12);

        assertTrue(top() instanceof ScanQrFragment);
        List<ChemicalStock> stored = ChemicalStock.find(ChemicalStock.class, "STATUS = 1 AND CABINET_CODE = 2");
        assertEquals(2, stored.size());
        List<ChemicalRecord> records = ChemicalRecord.listAll(ChemicalRecord.class);
        assertEquals(2, records.size());
        assertEquals(1, records.get(0).getType());
        assertEquals(2, records.get(0).getCabinetCode());
        assertOpenRecords(2);
    }

    @Test
    public void returnPageKeepsItsStockWhenRecreated() throws Exception {
        stock("OLD1", 0, 0);
        passFaceCheck(0x11);
        scan("http://qr.example/OLD1");
        pickSheetItem();

        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(top() instanceof SaveFragment);
        assertEquals("http://qr.example/OLD1", currentList().get(0).getBarcode());
    }

    @Test
    public void newStockFromTheQrPageIsStoredWithItsClass() throws Exception {
        passFaceCheck(0x11);
        scan("http://qr.example/E100");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pickSheetItem();

        throughTheDoor(0, 11);

        ChemicalStock stock = ChemicalStock.getEntityByBarcode("http://qr.example/E100");
        assertEquals(1, stock.getCabinetCode());
        assertEquals(Integer.valueOf(6), stock.getChemClassId());
        assertEquals(1, ChemicalRecord.count(ChemicalRecord.class));
        assertOpenRecords(1);
    }

    @Test
    public void takeOutKeepsTheWeightLeft() throws Exception {
        stock("T1", 1, 1);
        stock("T2", 1, 1);
        passFaceCheck(0x12);
        assertTrue(top() instanceof TakeFragment);

        scan("http://qr.example/GONE");
        assertEquals(activity.getString(R.string.data_not_exists, "http://qr.example/GONE"), ShadowToast.getTextOfLatestToast());
        scan("http://qr.example/T1");
        scan("http://qr.example/T2");
        scan("http://qr.example/T2");
        assertEquals(activity.getString(R.string.data_already_exists, "http://qr.example/T2"), ShadowToast.getTextOfLatestToast());

        // remove T1 (a second tap while it goes is ignored), then T2: completing an empty list toasts
        View removeT1 = list(R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove);
        removeT1.performClick();
        removeT1.performClick();
        idle();
        assertEquals("http://qr.example/T2", currentList().get(0).getBarcode());
        // T2's row moved up without a new bind: an edit of its weight still reaches T2
        ((EditText) list(R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weight)).setText("50.0g");
        assertEquals(50, currentList().get(0).getWeight(), 0);
        list(R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        idle();
        click(R.id.complete);
        assertEquals(activity.getString(R.string.save_empty_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof TakeFragment);

        scan("http://qr.example/T2");
        send(mainBoard, 0x01, 0x03, 0x04, 0x00, 0x00, 0x30, 0x39, 0x2e, 0x21);
        waitFor(() -> currentList().get(0).getWeight() == 1234.5);
        throughTheDoor(0, 11);

        assertTrue(top() instanceof HomeFragment);
        ChemicalStock taken = ChemicalStock.getDisabledByBarcode("http://qr.example/T2");
        assertEquals(1234.5, taken.getWeight(), 0);
        assertEquals(1, ChemicalStock.count(ChemicalStock.class, "STATUS = 1", null));
        List<ChemicalRecord> records = ChemicalRecord.listAll(ChemicalRecord.class);
        assertEquals(1, records.size());
        assertEquals(2, records.get(0).getType());
        assertOpenRecords(1);
    }
}
