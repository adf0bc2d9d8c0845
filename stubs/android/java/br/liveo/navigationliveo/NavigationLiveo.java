// Stand-in for the drawer UI library's activity (br.liveo.navigationliveo.NavigationLiveo, not
// served): an AppCompat activity with a toolbar, a navigation drawer of labelled items under a
// header, and a content container (R.id.container) where the picked item is shown. The drawer
// opens and closes at once, without sliding.
package br.liveo.navigationliveo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;

import java.util.List;

public abstract class NavigationLiveo extends AppCompatActivity {

	private DrawerLayout mDrawerLayout;
	private View mDrawer;
	private ListView mList;
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView mUserName;
	private TextView mUserDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawer = findViewById(R.id.navigationDrawer);
		mList = (ListView) findViewById(R.id.navigationList);
		mUserName = (TextView) findViewById(R.id.navigationUserName);
		mUserDetail = (TextView) findViewById(R.id.navigationUserDetail);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeDrawer();
				onItemClickNavigation(position, R.id.container);
			}
		});
		onInt(savedInstanceState);
	}

	/** Called at the end of onCreate, once the drawer and its container exist: set the items here. */
	public abstract void onInt(Bundle savedInstanceState);

	/** The drawer item at position was picked; its screen goes into the container layoutContainerId. */
	public abstract void onItemClickNavigation(int position, int layoutContainerId);

	/** The drawer's items, by position. */
	public void setNavigationAdapter(List<String> names) {
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, names));
	}

	/** Marks the item at position as the one shown; -1 marks none. */
	public void setCheckedItemNavigation(int position) {
		if (position < 0) {
			mList.clearChoices();
			mList.requestLayout();
		} else {
			mList.setItemChecked(position, true);
		}
	}

	/** The texts of the drawer's header: the user's name and a line under it. */
	public void setUserInformation(String name, String detail) {
		mUserName.setText(name);
		mUserDetail.setText(detail);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mDrawer, false);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** Back closes an open drawer first. */
	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
}
