package org.lorvorio.srms.netcabinet.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.model.Chemical;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchChemicalAdapterTest {

    private static Chemical chemical(String cn, String en, String cas, int queryType) {
        Chemical chemical = new Chemical();
        Chemical.Name name = chemical.new Name();
        name.setCn(cn);
        name.setEn(en);
        chemical.setNames(Collections.singletonList(name));
        chemical.setCas(cas);
        chemical.setQueryType(queryType);
        return chemical;
    }

    @Test
    public void filterKeepsMatchingChemicalsAndShowsTheirNames() {
        List<Chemical> list = new ArrayList<>();
        list.add(chemical("乙醇", "ethanol", "64-17-5", 1));
        list.add(chemical("丙酮", "acetone", "67-64-1", 3));
        SearchChemicalAdapter adapter = new SearchChemicalAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, list);

        assertEquals("乙醇", adapter.getItem(0));
        assertEquals("acetone", adapter.getItem(1));
        TextView view = (TextView) adapter.getView(0, null, null);
        assertEquals("乙醇\r\n64-17-5", view.getText().toString());

        // matching runs on the words of Chemical.toString()
        adapter.getFilter().filter("cas=67-64");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals("acetone", adapter.getItem(0));

        adapter.getFilter().filter("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void chemicalWithItsNamesAndClassSerializes() throws Exception {
        Chemical chemical = chemical("乙醇", "ethanol", "64-17-5", 1);
        chemical.setHitName(chemical.getNames().get(0));
        Chemical.ChemClass chemClass = chemical.new ChemClass();
        chemClass.setName("醇类");
        chemical.setChemClass(chemClass);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(chemical);
    }
}
