/*
 * Lists the reagents in stock in one cabinet cell. newInstance puts the cell's Cabinet into the
 * arguments. initView and setTopBarConfig both read it back from there: one to query the stock
 * list, the other to title the page with the cell's name. Each row shows a reagent's name, purity
 * and amount.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.model.MainItem;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 柜格详情: the reagents in stock (status 1) in one cell.
 */
public class ItemDetailFragment extends BaseFragment {

    @BindView(R.id.list_view)
    ListView listView;

    public static ItemDetailFragment newInstance(MainItem item) {
        ItemDetailFragment fragment = new ItemDetailFragment();
        Bundle args = new Bundle();
        // The cell goes into the arguments rather than a field, so it is still present when the
        // system recreates the fragment.
        args.putSerializable("CABINET", item.getCabinet());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Read from the arguments on each call; the Cabinet must be there, otherwise getCode below
        // fails.
        Cabinet cabinet = (Cabinet) requireArguments().getSerializable("CABINET");
        // Sugar ORM query: the stock rows whose CABINET_CODE matches this cell and whose STATUS is
        // 1, sorted by NAME. If no row matches, the list stays empty.
        List<ChemicalStock> stockList = Select.from(ChemicalStock.class)
                .where(Condition.prop("CABINET_CODE").eq(cabinet.getCode()))
                .where(Condition.prop("STATUS").eq(1))
                .orderBy("NAME").list();
        List<String> lines = new ArrayList<>();
        for (ChemicalStock stock : stockList) {
            // Name, purity and amount are separated by two spaces. The amount is the weight
            // followed directly by its unit: the weight unit when set, otherwise the spec unit.
            lines.add(String.format(Locale.getDefault(), "%s  %s  %s%s", stock.getName(), stock.getPurity(),
                    stock.getWeight(), stock.getWeightUnit() != null ? stock.getWeightUnit() : stock.getSpecUnit()));
        }
        // detail_item is the row layout; ArrayAdapter puts each string into that layout's text
        // view.
        listView.setAdapter(new ArrayAdapter<>(mActivity, R.layout.detail_item, lines));
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        Cabinet cabinet = (Cabinet) requireArguments().getSerializable("CABINET");
        return super.setTopBarConfig().setTitle(cabinet.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_item_detail;
    }
}
