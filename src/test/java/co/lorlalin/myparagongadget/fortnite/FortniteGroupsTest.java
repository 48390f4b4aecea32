package co.lorlalin.myparagongadget.fortnite;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.TestSupport;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FortniteGroupsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void probe() throws Exception {
        for (int i = 1; i <= 12; i++) {
            FortGroup g = new FortGroup(i, "o", new ArrayList<String>(), "nick" + i, 0, "PC", "Discord", "file:///p.png", "EU", "Duos", "0-10", true, "Looking for players to win", "Fort" + i);
            FirebaseFirestore.getInstance().collection("fortgroups").document(String.valueOf(i)).set(g);
        }
        TestSupport.idle();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            if (f instanceof FragmentFortniteGroups) {
                RecyclerView rv = f.getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);
                System.out.println("items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight());
                rv.scrollBy(0, 5000);
                TestSupport.idle();
                System.out.println("items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
            }
        }
    }
}
