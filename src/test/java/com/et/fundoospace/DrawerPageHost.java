package com.et.fundoospace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.et.fundoospace.fragment.AppointmentsFragment;
import com.et.fundoospace.fragment.BookCabFragment;
import com.et.fundoospace.fragment.DealsFragment;
import com.et.fundoospace.fragment.FSAbstractFragment;
import com.et.fundoospace.fragment.TableBookingsFragment;
import com.et.fundoospace.listeners.BackHandlerListener;
import com.et.fundoospace.listeners.GoToPageListener;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.managers.ETPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test-side host for drawer pages until MainActivity (the drawer) exists: shows one page's fragment
 * in its content view, as the drawer does, and is what the fragments ask of their activity
 * (BackHandlerListener) and of the drawer (GoToPageListener). CHECK_APPOINTMENT is the table
 * bookings for a merchant whose prefs say hotel, else the appointments. Tests open pages only
 * through {@link #open}, so that switching them to MainActivity changes only that method.
 */
public class DrawerPageHost extends AppCompatActivity implements BackHandlerListener, GoToPageListener {

    private static final String PAGE = "page";

    /** The drawer page (listeners.Page) shown, its fragment started. */
    public static FragmentActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerPageHost.class).putExtra(PAGE, page);
        return Robolectric.buildActivity(DrawerPageHost.class, intent).setup().get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FSAbstractFragment fragment;
        switch (getIntent().getIntExtra(PAGE, Page.HOME)) {
            case Page.CHECK_APPOINTMENT:
                fragment = ETPreferenceManager.getIsHotelMerchant(this)
                        ? TableBookingsFragment.newInstance("Table Bookings") : AppointmentsFragment.newInstance("Appointments");
                break;
            case Page.BOOK_A_CAB:
                fragment = BookCabFragment.newInstance("Book a Cab");
                break;
            case Page.DEALS:
                fragment = DealsFragment.newInstance("Deals");
                break;
            default:
                throw new IllegalArgumentException("no such page here");
        }
        fragment.setGoToPageListener(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void setSelectedFragment(Fragment fragment) {
    }

    @Override
    public void onPageSelected(int page) {
    }
}
