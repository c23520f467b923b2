/*
 * Builds the layout adapter over three print layouts inside a measured RecyclerView. It checks the
 * label each row shows and that tapping a row hands that same layout object to a proxied dialog
 * contract.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.networkapi.PrintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintLayoutAdapterTest {
    /**
     * Only name and module are set, and every layout here uses the module "ticket".
     */
    private static PrintLayout layout(String name, String module) {
        PrintLayout layout = new PrintLayout();
        layout.setName(name);
        layout.setModule(module);
        return layout;
    }

    /** The layout list shows the known layouts under their labels, and a tap hands the dialog that layout. */
    @Test
    public void choosingALayoutHandsItToTheDialog() {
        PrintLayout[] chosen = new PrintLayout[1];
        PrintDialogContract dialog = (PrintDialogContract) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PrintDialogContract.class}, (proxy, method, args) -> {
                    // Records the argument of onLayoutSelected and returns null for every call, so
                    // a contract method with a primitive return type would throw if the adapter
                    // called it.
                    if (method.getName().equals("onLayoutSelected")) chosen[0] = (PrintLayout) args[0];
                    return null;
                });
        List<PrintLayout> layouts = List.of(layout("compact", "ticket"), layout("detailed", "ticket"), layout("Site walk", "ticket"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new PrintLayoutAdapter(RuntimeEnvironment.getApplication(), dialog, layouts));
        // Exact specs of 400 by 2000 px leave room for all three rows, so each one is bound and
        // present as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);

        assertEquals(3, list.getChildCount());
        // "compact" and "detailed" appear as "Compact" and "Detailed", while "Site walk" appears
        // unchanged.
        assertEquals("Compact", ((TextView) list.getChildAt(0).findViewById(R.id.custom_spinner_item_name)).getText().toString());
        assertEquals("Detailed", ((TextView) list.getChildAt(1).findViewById(R.id.custom_spinner_item_name)).getText().toString());
        assertEquals("Site walk", ((TextView) list.getChildAt(2).findViewById(R.id.custom_spinner_item_name)).getText().toString());
        list.getChildAt(1).performClick();
        // assertSame requires the very instance from the list, not an equal one.
        assertSame(layouts.get(1), chosen[0]);
    }
}
