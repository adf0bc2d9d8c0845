/*
 * Shows the checkout summary for the cart held in the static list Util.finalOrder, builds an
 * itemised table of charges, and then places the order. onCreate reads the tax list and delivery
 * response from JSON intent extras, finds the views, and may add shipment radio buttons and
 * voucher or reward controls before calling BuildTable once. BuildTable runs again whenever the
 * shipment choice, reward checkbox, voucher or cart contents change. Each run recomputes every
 * amount and writes the pricing details into the shared static
 * OrderDetailsActivity.widShopCartResponse. The Next button validates the cart, optionally asks
 * the server to confirm stock, and then either opens a payment gateway screen or submits the cart
 * directly.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.OrderSummaryAdapter;
import com.et.fundoospace.dialog.ApplyVoucherDialog;
import com.et.fundoospace.entity.AmountPointVO;
import com.et.fundoospace.entity.ChannelDeliveryChargesJSON;
import com.et.fundoospace.entity.DeliveryResponse;
import com.et.fundoospace.entity.InstaMojo;
import com.et.fundoospace.entity.MultipleAmountJSON;
import com.et.fundoospace.entity.MultipleDistanceJSON;
import com.et.fundoospace.entity.ProductItemJSON;
import com.et.fundoospace.entity.VoucherProgramVO;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.http.vo.WidShopCartResponse;
import com.et.fundoospace.http.vo.WidTaxItem;
import com.et.fundoospace.listeners.ApplyVoucherListener;
import com.et.fundoospace.listeners.EditToCartListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.michael.easydialog.EasyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives cart edits from the adapter through EditToCartListener and voucher results from
 * ApplyVoucherDialog through ApplyVoucherListener; both paths end in BuildTable.
 */
public class OrderSummaryActivity extends BaseActivity implements EditToCartListener, ApplyVoucherListener {

	/**
	 * Created in onCreate and notified after each change to Util.finalOrder so the item list
	 * matches the rebuilt table.
	 */
	private OrderSummaryAdapter orderSummaryAdapter;
	/**
	 * Parsed from the "delivery_response" extra; supplies the charge rules, reward programs,
	 * delivery distance and, with stock management, the server's item list.
	 */
	private DeliveryResponse deliveryResponse;

	/**
	 * Parsed from the "tax_data" extra; each entry's percentage is applied to the items-only total
	 * in BuildTable.
	 */
	private ArrayList<WidTaxItem> taxItems;

	/**
	 * Sent back with result code 3 to tell the calling screen to close as well.
	 */
	private boolean close = false;

	/**
	 * Recomputed on every BuildTable: totalAmount is the sum of quantity times price, extraCharges
	 * collects delivery charges from the helper methods, and grandTotal is the payable amount
	 * passed to gateways.
	 */
	private float grandTotal, totalAmount, extraCharges;

	private TextView txtShipmentPriority;
	private RadioGroup rdoGrpShipmentOptions;
	private InstaMojo instaMojoEntity;
	/**
	 * Set only by onVoucherApplied when the voucher keeps the total at or above zero, and cleared
	 * on every cart edit or delete.
	 */
	public VoucherProgramVO voucherProgramVO;
	/**
	 * Recreated in BuildTable whenever delivery charges exist; maps a charge label to its
	 * formatted amount for the breakdown dialog, which lists labels in TreeMap key order.
	 */
	private Map<String, String> mapExtraCharges;
	/**
	 * Program start and end dates are parsed as day-month-year strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Point balance shown on the menu badge; starts at the merchant balance and BuildTable lowers
	 * it to what is left after redemption.
	 */
	private int loyaltyPoints;
	private Gson gson = new Gson();
	private ListView listView;
	private CheckBox chkRewardPoints;
	private TextView txtApplyVoucher;
	private LinearLayout linLayCharges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_summary);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		// Both extras are JSON strings; a missing delivery extra yields a null deliveryResponse,
		// which the check below turns into an error.
		String tData = getIntent().getStringExtra("tax_data");
		String dData = getIntent().getStringExtra("delivery_response");
		deliveryResponse = gson.fromJson(dData,
				DeliveryResponse.class);

		loyaltyPoints = OrderDetailsActivity.merchantInfo.getLoyaltyPoints();

		// Any failure in parsing or setup lands in the catch, which shows a toast and finishes the
		// screen.
		try {
			taxItems = gson.fromJson(tData, new TypeToken<ArrayList<WidTaxItem>>() {}.getType());
			// An empty cart or a missing delivery response is treated as an error by throwing into
			// the catch.
			if (Util.finalOrder.isEmpty())
				throw new Exception();

			if (deliveryResponse == null)
				throw new Exception();

			inItAllUiViews();

			if (null != deliveryResponse.getProductItemJSON())
			{
				// With stock management on, the server's item list replaces the local cart, and
				// its temp order id is kept for the later stock check and for the order.
				if (Util.isStockMgmt && null != deliveryResponse.getProductItemJSON().getItems())
				{
					Util.finalOrder.clear();
					Util.finalOrder.addAll(deliveryResponse.getProductItemJSON().getItems());
				}
				Util.tempOrderId = deliveryResponse.getProductItemJSON().getTempOrderId();
			}

			if (Util.finalOrder != null) {
				orderSummaryAdapter = new OrderSummaryAdapter(this, this);
				listView.setAdapter(orderSummaryAdapter);
			}

			// When dType is 2 the delivery charges are dropped, so no shipment options are built
			// and no extra charges are computed.
			if (OrderDetailsActivity.dType == 2)
				deliveryResponse.setChargesJSON(null);

			// Shipment buttons must exist before BuildTable, because the charge helpers read the
			// checked radio id and BuildTable toggles these views.
			if (deliveryResponse.getChargesJSON() != null)
				checkAndCreateShipmentOptionsLayout();

			if (deliveryResponse.getProgramVO() != null)
				checkAndCreateVoucherOptionsLayout();

			// First computation of the charges table, after all optional controls are in place.
			BuildTable();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(OrderSummaryActivity.this, R.string.something_went_wrong_,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Must run before BuildTable, which fills linLayCharges found here.
	 */
	private void inItAllUiViews() {
		listView = (ListView) findViewById(R.id.orderListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		linLayCharges = (LinearLayout) findViewById(R.id.linLayCharges);

		Button nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation order: non-empty cart with positive quantities, then the minimum
				// order amount, then a server stock check or a direct order.
				if (!checkFinalOrder())
					return;

				if (!checkMinimumOrderAmount())
					return;

				if (Util.isStockMgmt)
					checkCartItemsAvailabality();
				else
					placeOrder();
			}

		});

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderSummaryActivity.this.onBackPressed();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_summary, menu);
		// The reward item shows loyaltyPoints as a badge; BuildTable changes that count and calls
		// invalidateOptionsMenu so this runs again.
		MenuItem item = menu.findItem(R.id.menu_reward_points);

		if (loyaltyPoints > 0) {
			item.setIcon(Util.buildBadgeActionDrawable(
					mContext.getApplicationContext(), loyaltyPoints,
					R.drawable.ic_action_reward_points));
			item.setTitle("You have " + loyaltyPoints + " points to redeem.");

			// Also puts the point count on the launcher icon badge.
			ShortcutBadger.applyCount(mContext.getApplicationContext(), loyaltyPoints);
			item.setVisible(true);
		} else
			item.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The reward checkbox is shown only if a loyalty program is active today and the user has
	 * points. The dates are widened to the start and end of their days, so both end days count. A
	 * ParseException leaves the checkbox at its layout default.
	 */
	private void checkAndCreateVoucherOptionsLayout() {
		chkRewardPoints = (CheckBox) findViewById(R.id.chkRewardPoints);
		try {
			if (deliveryResponse.getProgramVO().isLoyalty()) {
				long redeemStartDate = Util.getStartOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionStartDate()));
				long redeemEndDate = Util.getEndOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionEndDate()));
				long currentTime = System.currentTimeMillis();
				if (redeemStartDate <= currentTime && redeemEndDate >= currentTime && loyaltyPoints > 0) {
					chkRewardPoints.setVisibility(View.VISIBLE);
					chkRewardPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Toggling the checkbox recomputes the table with or without
							// redemption.
							BuildTable();
						}
					});
				} else {
					chkRewardPoints.setVisibility(View.GONE);
				}
			} else
				chkRewardPoints.setVisibility(View.GONE);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtApplyVoucher = (TextView) findViewById(R.id.txtApplyVoucher);
		if (deliveryResponse.getProgramVO().isVoucher()) {
			txtApplyVoucher.setVisibility(View.VISIBLE);
			txtApplyVoucher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is offered only while something is payable; it receives the
					// items-only totalAmount and reports back through onVoucherApplied.
					if (grandTotal > 0) {
						ApplyVoucherDialog applyVoucherDialog = new ApplyVoucherDialog(OrderSummaryActivity.this,
								ETPreferenceManager.getUserVO(mContext), getIntent().getLongExtra("adv_channel_id", 0), totalAmount);
						applyVoucherDialog.show();
					} else
						showToastLong("Voucher can not be applied on " + getString(R.string.Rs) + " 0.00 payable amount.");
				}
			});
		} else
			txtApplyVoucher.setVisibility(View.GONE);
	}

	/**
	 * Adds one radio button for each enabled shipment tier, using the ChannelDeliveryChargesJSON
	 * constants as view ids, which goToAddShipmentCharges later switches on.
	 */
	private void checkAndCreateShipmentOptionsLayout() {
		txtShipmentPriority = (TextView) findViewById(R.id.txtShipmentPriority);
		rdoGrpShipmentOptions = (RadioGroup) findViewById(R.id.rdoGrpShipmentOptions);

		if (deliveryResponse.getChargesJSON().isBasedOnShipment()) {
			txtShipmentPriority.setVisibility(View.VISIBLE);
			rdoGrpShipmentOptions.setVisibility(View.VISIBLE);
			// Clears any buttons from an earlier call so tiers are not duplicated.
			rdoGrpShipmentOptions.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Radio button ids: 1 = regular, 2 = urgent, 3 = express
			if (deliveryResponse.getChargesJSON().isRegularShipment()) {
				RadioButton rdoBtn = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
				rdoBtn.setText("Regular\n" + getString(R.string.Rs) + " " + deliveryResponse.getChargesJSON().getRegularShipmentAmount());
				rdoBtn.setId(ChannelDeliveryChargesJSON.SHIPMENT_REGULAR);
				rdoGrpShipmentOptions.addView(rdoBtn);
			}

			if (deliveryResponse.getChargesJSON().isUrgentShipment()) {
				RadioButton rdoBtn = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
				rdoBtn.setText("Urgent\n" + getString(R.string.Rs) + " " + deliveryResponse.getChargesJSON().getUrgentShipmentAmount());
				rdoBtn.setId(ChannelDeliveryChargesJSON.SHIPMENT_URGENT);
				rdoGrpShipmentOptions.addView(rdoBtn);
			}

			if (deliveryResponse.getChargesJSON().isExpressShipment()) {
				RadioButton rdoBtn = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
				rdoBtn.setText("Express\n" + getString(R.string.Rs) + " " + deliveryResponse.getChargesJSON().getExpressShipmentAmount());
				rdoBtn.setId(ChannelDeliveryChargesJSON.SHIPMENT_EXPRESS);
				rdoGrpShipmentOptions.addView(rdoBtn);
			}

			// The first added tier is pre-checked so a shipment charge applies from the first
			// build; for example, with only urgent and express enabled, urgent is selected.
			if (rdoGrpShipmentOptions.getChildCount() > 0)
				((RadioButton)rdoGrpShipmentOptions.getChildAt(0)).setChecked(true);

			// The listener is attached after the pre-check, so the initial selection does not
			// trigger BuildTable; onCreate calls it itself afterwards.
			rdoGrpShipmentOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					BuildTable();
				}

			});
		} else {
			txtShipmentPriority.setVisibility(View.GONE);
			rdoGrpShipmentOptions.setVisibility(View.GONE);
		}
	}

	/**
	 * Sums quantity times parsed price over the cart. For example, 2 × "45.5" plus 1 × "abc" gives
	 * 91, and the second item's price is rewritten to "0".
	 */
	private void calculateTotalAmount() {
		totalAmount = 0;
		if (Util.finalOrder != null) {
			for (WidShopCartItem i : Util.finalOrder) {
				try {
					float unitPrice = Float.parseFloat(i.getPrice());
					totalAmount += i.getQuantity() * unitPrice;
				} catch (NumberFormatException ex) {
					i.setPrice("0");
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rebuilds the charges container from scratch: amount, taxes, extra charges, voucher,
	 * discount, loyalty redemption and total, in that order. totalAmount must be computed first,
	 * and grandTotal must exist before the loyalty step so redemption can be capped at it. Each
	 * run also updates the delivery and reward details of the shared cart response.
	 */
	public void BuildTable() {
		linLayCharges.removeAllViews();
		calculateTotalAmount();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout row1 = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
		TextView txtTaxName1 = (TextView) row1.findViewById(R.id.txtTaxName);
		txtTaxName1.setText("Amount");
		TextView txtTaxAmount1 = (TextView) row1.findViewById(R.id.txtTaxAmount);
		txtTaxAmount1.setText(getString(R.string.Rs) + " " + Util.getFormattedAmount(totalAmount));
		linLayCharges.addView(row1);

		float totalTax = 0, discount = 0;
		if (taxItems != null) {

			for (WidTaxItem taxItem : taxItems) {
				RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
				TextView txtTaxName = (TextView) row.findViewById(R.id.txtTaxName);
				txtTaxName.setText(taxItem.getTaxName() + " (" + taxItem.getTaxPercentage() + "%) ");

				TextView txtTaxAmount = (TextView) row.findViewById(R.id.txtTaxAmount);

				// Tax is a percentage of the items-only total; for example, 200 at "5" gives 10.
				float tax = (totalAmount * Float.parseFloat(taxItem.getTaxPercentage())) / 100;
				txtTaxAmount.setText("+ " + getString(R.string.Rs) + " " + Util.getFormattedAmount(tax));

				totalTax += tax;
				linLayCharges.addView(row);
			}
		}

		// Reset on every build because the helper methods add to this field.
		extraCharges = 0;
		float voucherAmount = 0;

		if (deliveryResponse != null) {

			if (deliveryResponse.getChargesJSON() != null) {
				try {

					// Each list becomes a JSON array of comma-joined strings whose first field is
					// a kind code, for example "1,<threshold>" for a free-amount marker or
					// "2,<tier id>,<charge>" for a matched tier.
					mapExtraCharges = new TreeMap<String, String>();
					ArrayList<String> arrLstAmtData = new ArrayList<String>();
					ArrayList<String> arrLstDistData = new ArrayList<String>();
					ArrayList<String> arrLstShpmtData = new ArrayList<String>();

					// With a free-amount threshold, totals below it pay amount, distance and
					// shipment charges; at or above it only a marker is recorded, and shipment
					// charges apply only if isAddShipmentCharges. For example, with a threshold of
					// 500, a total of 450 is charged and a total of 500 is not.
					if (deliveryResponse.getChargesJSON().isFreeAmount()) {
						if (totalAmount < Float.parseFloat(deliveryResponse.getChargesJSON().getFreeAmount())) {
							extraCharges += checkAndAddAmountCharges(arrLstAmtData);
							checkForDistancesCharge(arrLstDistData);
							extraCharges += checkAndAddShipmentCharges(arrLstShpmtData);
							int shipmentVisibility = deliveryResponse.getChargesJSON().isBasedOnShipment() ? View.VISIBLE : View.GONE;
							txtShipmentPriority.setVisibility(shipmentVisibility);
							rdoGrpShipmentOptions.setVisibility(shipmentVisibility);
						} else {
							OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setAmount(true);
							arrLstAmtData.add("1," + deliveryResponse.getChargesJSON().getFreeAmount());

							if (deliveryResponse.getChargesJSON().isAddShipmentCharges()) {
								txtShipmentPriority.setVisibility(View.VISIBLE);
								rdoGrpShipmentOptions.setVisibility(View.VISIBLE);
								// The helper re-checks the threshold and the add-shipment flag,
								// both already true in this branch.
								extraCharges += checkAndAddConditionalShipmentCharges(arrLstShpmtData);
							} else {
								txtShipmentPriority.setVisibility(View.GONE);
								rdoGrpShipmentOptions.setVisibility(View.GONE);
							}
						}
					} else {
						extraCharges += checkAndAddAmountCharges(arrLstAmtData);
						checkForDistancesCharge(arrLstDistData);
						extraCharges += checkAndAddShipmentCharges(arrLstShpmtData);
					}

					OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setAmountString(gson.toJson(arrLstAmtData));
					OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setDistanceString(gson.toJson(arrLstDistData));
					OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setShipmentChargesString(gson.toJson(arrLstShpmtData));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Recorded even when zero, so the server always gets the current value.
				OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setExtraCharges("" + extraCharges);
				// The row appears only for a positive sum; tapping its label or info icon opens
				// the breakdown built from mapExtraCharges.
				if (extraCharges > 0) {
					RelativeLayout row4 = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
					TextView txtTaxName4 = (TextView) row4.findViewById(R.id.txtTaxName);
					txtTaxName4.setText("Extra Charges");
					final ImageView imgInfo = (ImageView) row4.findViewById(R.id.imgInfo);
					imgInfo.setVisibility(View.VISIBLE);
					imgInfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showExtraChargesDialog(imgInfo);
						}
					});
					txtTaxName4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showExtraChargesDialog(imgInfo);
						}
					});
					TextView txtTaxAmount4 = (TextView) row4.findViewById(R.id.txtTaxAmount);
					txtTaxAmount4.setText("+ " + getString(R.string.Rs) + " " + Util.getFormattedAmount(extraCharges));
					linLayCharges.addView(row4);
				}

			}

			// A fixed-amount voucher uses its discount as rupees, and a percentage voucher takes
			// that share of totalAmount; for example, 10% of 300 is 30. Any other type leaves the
			// amount at 0 but still adds the row.
			if (voucherProgramVO != null) {
				RelativeLayout row2 = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
				TextView txtTaxName2 = (TextView) row2.findViewById(R.id.txtTaxName);
				txtTaxName2.setText("Voucher Amount");

				TextView txtTaxAmount2 = (TextView) row2.findViewById(R.id.txtTaxAmount);

				// Discount type: 1 = fixed amount, 2 = percentage
				switch (voucherProgramVO.getDiscountType())
				{
					case VoucherProgramVO.TYPE_AMOUNT:
						voucherAmount = Float.parseFloat(voucherProgramVO.getDiscount());
						break;
					case VoucherProgramVO.TYPE_DISCOUNT:
						txtTaxName2.setText("Voucher Discount (" + voucherProgramVO.getDiscount() + "%)");
						voucherAmount = (totalAmount * Float.parseFloat(voucherProgramVO.getDiscount())) / 100;
						break;
				}

				txtTaxAmount2.setText("- " + getString(R.string.Rs) + " " + Util.getFormattedAmount(voucherAmount));
				linLayCharges.addView(row2);
				OrderDetailsActivity.widShopCartResponse.getRewardDetails().setVoucher(true);
				OrderDetailsActivity.widShopCartResponse.getRewardDetails().setTempVoucherId(voucherProgramVO.getTempVoucherId());
				OrderDetailsActivity.widShopCartResponse.getRewardDetails().setVoucherData("1," + voucherProgramVO.getId() + "," + voucherAmount);
			} else
				OrderDetailsActivity.widShopCartResponse.getRewardDetails().setVoucher(false);

			// Within the program dates, the tiers are sorted and the first one whose amount does
			// not exceed totalAmount applies, so at most one discount row is added. Type 1 is a
			// fixed amount and type 2 a percentage.
			if (deliveryResponse.getProgramVO() != null && deliveryResponse.getProgramVO().isDiscount()) {
				try {
					long startTime = Util.getStartOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getDiscountProgramVO().getDiscountStartDate()));
					long endTime = Util.getEndOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getDiscountProgramVO().getDiscountEndDate()));
					long currentTime = System.currentTimeMillis();
					if (startTime <= currentTime && endTime >= currentTime) {
						ArrayList<AmountPointVO> arrAmountPointVOs = deliveryResponse.getProgramVO().getDiscountProgramVO().getAmountPointVOs();
						if (arrAmountPointVOs != null) {
							// Cleared before the scan so that when no tier matches, the flag stays
							// false.
							OrderDetailsActivity.widShopCartResponse.getRewardDetails().setDiscount(false);
							Collections.sort(arrAmountPointVOs);
							for (AmountPointVO amountPointVO : arrAmountPointVOs) {
								if (totalAmount >= Float.parseFloat(amountPointVO.getAmount())) {
									RelativeLayout row3 = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
									TextView txtTaxName3 = (TextView) row3.findViewById(R.id.txtTaxName);
									txtTaxName3.setText("Discount");

									TextView txtTaxAmount3 = (TextView) row3.findViewById(R.id.txtTaxAmount);

									switch (amountPointVO.getDiscountType())
									{
										case 1:
											discount = Float.parseFloat(amountPointVO.getPoints());
											break;
										case 2:
											txtTaxName3.setText("Discount (" + amountPointVO.getPoints() + "%)");
											discount = (totalAmount  * Float.parseFloat(amountPointVO.getPoints())) / 100;
											break;
									}

									txtTaxAmount3.setText("- " + getString(R.string.Rs) + " " + Util.getFormattedAmount(discount));
									linLayCharges.addView(row3);
									OrderDetailsActivity.widShopCartResponse.getRewardDetails().setDiscount(true);
									OrderDetailsActivity.widShopCartResponse.getRewardDetails().setDiscountData("2," + amountPointVO.getId() + "," + discount);

									break;
								}
							}
						}
					} else
						OrderDetailsActivity.widShopCartResponse.getRewardDetails().setDiscount(false);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		float reedemAmount = 0;
		// Payable amount before loyalty; for example, 300 + 15 tax + 40 extra − 0 discount − 30
		// voucher = 325.
		grandTotal = totalAmount + totalTax + extraCharges - discount - voucherAmount;

		if (deliveryResponse.getProgramVO() != null)
		{
			// Points convert to rupees as points × RedemptionRupees / RedemptionPoints. Redemption
			// is recomputed from the full merchant balance on every build, not from the already
			// reduced loyaltyPoints.
			if (deliveryResponse.getProgramVO().isLoyalty() && chkRewardPoints.isChecked()) {
				try {
					long redeemStartDate = Util.getStartOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionStartDate()));
					long redeemEndDate = Util.getEndOfDayTime(sdf.parse(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionEndDate()));
					long currentTime = System.currentTimeMillis();
					if (redeemStartDate <= currentTime && redeemEndDate >= currentTime) {

						if (OrderDetailsActivity.merchantInfo.getLoyaltyPoints() > 0) {
							OrderDetailsActivity.widShopCartResponse.getRewardDetails().setLoyalty(true);
							RelativeLayout row3 = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
							TextView txtTaxName3 = (TextView) row3.findViewById(R.id.txtTaxName);

							reedemAmount = (OrderDetailsActivity.merchantInfo.getLoyaltyPoints() * Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionRupees()))
									/ Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionPoints());

							// If the points are worth more than is payable, only whole points
							// covering grandTotal are used. For example, 1000 points at 10 points
							// per rupee is worth 100; against 64.37 payable, usePoints is
							// int(643.7) = 643, redeeming 64.3 and leaving 357 points.
							if (reedemAmount > grandTotal) {
								int usePoints = (int) ((grandTotal * Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionPoints()))
										/ Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionRupees()));
								reedemAmount = (usePoints * Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO()
										.getRedemptionRupees())) / Float.parseFloat(deliveryResponse.getProgramVO().getLoyaltyProgramVO().getRedemptionPoints());
								loyaltyPoints = OrderDetailsActivity.merchantInfo.getLoyaltyPoints() - usePoints;
								txtTaxName3.setText("Redeem Points (" + usePoints + ")");
								OrderDetailsActivity.widShopCartResponse.getRewardDetails().setRedeemPoints("" + usePoints);
							} else {
								// The whole balance is spent, so no points remain for the badge.
								loyaltyPoints = 0;
								txtTaxName3.setText("Redeem Points ("+ OrderDetailsActivity.merchantInfo.getLoyaltyPoints() + ")");
								OrderDetailsActivity.widShopCartResponse.getRewardDetails().setRedeemPoints("" + OrderDetailsActivity.merchantInfo.getLoyaltyPoints());
							}
							OrderDetailsActivity.widShopCartResponse.getRewardDetails().setRedeemAmount("" + reedemAmount);

							TextView txtTaxAmount3 = (TextView) row3.findViewById(R.id.txtTaxAmount);
							txtTaxAmount3.setText("- " + getString(R.string.Rs) + " " + Util.getFormattedAmount(reedemAmount));
							linLayCharges.addView(row3);
						} else
							OrderDetailsActivity.widShopCartResponse.getRewardDetails().setLoyalty(false);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// With the box unchecked or no loyalty program, nothing is redeemed and the badge
				// goes back to the full balance.
				OrderDetailsActivity.widShopCartResponse.getRewardDetails().setLoyalty(false);
				loyaltyPoints = OrderDetailsActivity.merchantInfo.getLoyaltyPoints();
			}

			// Refreshes the menu so the badge shows the updated loyaltyPoints.
			invalidateOptionsMenu();
		}

		// Redemption is subtracted last because it was capped against the pre-redemption total.
		grandTotal -= reedemAmount;

		RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
		TextView txtTaxName = (TextView) row.findViewById(R.id.txtTaxName);
		txtTaxName.setTypeface(null, Typeface.BOLD);

		// A 2-pixel divider drawn in the label's default text color separates the charge rows from
		// the total.
		View lineView = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lp.setMargins(0, 5, 0, 3);
		lineView.setLayoutParams(lp);
		lineView.setBackgroundColor(txtTaxName.getTextColors().getDefaultColor());
		linLayCharges.addView(lineView);

		txtTaxName.setText("Total Amount");
		TextView txtTaxAmount = (TextView) row.findViewById(R.id.txtTaxAmount);
		txtTaxAmount.setTypeface(null, Typeface.BOLD);
		txtTaxAmount.setText(getString(R.string.Rs) + " " + Util.getFormattedAmount(grandTotal));
		linLayCharges.addView(row);
		// Publishes both totals into the shared response that placeOrder and the submit call send
		// on.
		OrderDetailsActivity.widShopCartResponse.setTotal(totalAmount);
		OrderDetailsActivity.widShopCartResponse.setGrandTotal(grandTotal);
	}

	/**
	 * Adds straight into the extraCharges field instead of returning a value, which is why
	 * BuildTable does not add its result. A distance equal to the free distance is still free and
	 * records a "1,<freeDistance>" marker.
	 */
	private void checkForDistancesCharge(
			ArrayList<String> arrLstDistData) {
		if (deliveryResponse.getChargesJSON().isFreeDistance()) {
			if (deliveryResponse.getDistance() > Float.parseFloat(deliveryResponse.getChargesJSON().getFreeDistance())) {
				extraCharges += checkAndAddDistanceCharges(arrLstDistData);
			} else {
				OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setDistance(true);
				arrLstDistData.add("1," + deliveryResponse.getChargesJSON().getFreeDistance());
			}
		} else
			extraCharges += checkAndAddDistanceCharges(arrLstDistData);
	}

	/**
	 * Lists each mapExtraCharges entry in white on a dark translucent popup anchored to the info
	 * icon, then a divider and the extraCharges total. The map is filled in every build that adds
	 * the row holding this icon.
	 */
	private void showExtraChargesDialog(View v) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_extra_charges, null, false);
		// Drops any children the dialog layout brings, so only the rows added below are shown.
		view.removeAllViews();
		for (String chargeName : mapExtraCharges.keySet()) {
			RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
			TextView txtTaxName = (TextView) row.findViewById(R.id.txtTaxName);
			txtTaxName.setText(chargeName);
			txtTaxName.setTextColor(getResources().getColor(R.color.white));
			TextView txtTaxAmount = (TextView) row.findViewById(R.id.txtTaxAmount);
			txtTaxAmount.setText(mapExtraCharges.get(chargeName));
			txtTaxAmount.setTextColor(getResources().getColor(R.color.white));
			view.addView(row);
		}

		View lineView = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		lp.setMargins(0, 5, 0, 3);
		lineView.setLayoutParams(lp);
		lineView.setBackgroundColor(getResources().getColor(R.color.white));
		view.addView(lineView);

		RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.each_charges_lv_item, null);
		TextView txtTaxName = (TextView) row.findViewById(R.id.txtTaxName);
		txtTaxName.setTypeface(null, Typeface.BOLD);
		txtTaxName.setText("Total Extra Charges");
		txtTaxName.setTextColor(getResources().getColor(R.color.white));
		TextView txtTaxAmount = (TextView) row.findViewById(R.id.txtTaxAmount);
		txtTaxAmount.setTypeface(null, Typeface.BOLD);
		txtTaxAmount.setText(getString(R.string.Rs) + " " + Util.getFormattedAmount(extraCharges));
		txtTaxAmount.setTextColor(getResources().getColor(R.color.white));
		view.addView(row);

		new EasyDialog(this).setLayout(view)
		                    .setBackgroundColor(getResources().getColor(R.color.transparent_black_percent_80))
		                    .setLocationByAttachedView(v)
		                    .setGravity(0)
		                    .setAnimationAlphaShow(600, 0.0f, 1.0f)
		                    .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
		                    .setTouchOutsideDismiss(true)
		                    .setMatchParent(false)
		                    .setMarginLeftAndRight(128, 16)
		                    .setOutsideColor(getResources().getColor(R.color.my_transperant))
		                    .show();
	}

	/**
	 * Sums three separate parts: the first multiple-amount tier with from ≤ total < to, a fixed
	 * charge when the total is below its condition, and a surcharge that always applies. For
	 * example, a tier 0–500 at 30, a fixed 20 below 300 and a surcharge of 5 give 55 for a total
	 * of 250. Returns its own sum, which the caller adds to the field.
	 */
	private float checkAndAddAmountCharges(ArrayList<String> arrLstAmtData) throws NumberFormatException {
		float extraCharges = 0;
		if (deliveryResponse.getChargesJSON().isBasedOnAmount())
		{
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setAmount(true);
			if (deliveryResponse.getChargesJSON().isMultipleAmount()) {
				ArrayList<MultipleAmountJSON> arrMultiAmounts = deliveryResponse.getChargesJSON().getMultipleAmount();
				// Only the first matching tier counts, because of the break.
				for (MultipleAmountJSON multiAmt: arrMultiAmounts) {
					if (totalAmount >= Float.parseFloat(multiAmt.getFromAmt()) && totalAmount < Float.parseFloat(multiAmt.getToAmt())) {
						float charge = Float.parseFloat(multiAmt.getAmtCharge());
						mapExtraCharges.put("Based on Amount", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
						extraCharges += charge;
						arrLstAmtData.add("2," + multiAmt.getId() + "," + charge);
						break;
					}
				}
			}

			if (deliveryResponse.getChargesJSON().isFixedChargeAmount() &&
					totalAmount < Float.parseFloat(deliveryResponse.getChargesJSON().getFixedChargeAmtCondition())) {
				float charge = Float.parseFloat(deliveryResponse.getChargesJSON().getFixedChargeAmt());
				mapExtraCharges.put("Fixed Amount Charge", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
				extraCharges += charge;
				arrLstAmtData.add("3," + charge);
			}

			if (deliveryResponse.getChargesJSON().isFixSurchangeAmount()) {
				float charge = Float.parseFloat(deliveryResponse.getChargesJSON().getSurchargeAmount());
				mapExtraCharges.put("Fixed Amount Surcharge", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
				extraCharges += charge;
				arrLstAmtData.add("4," + charge);
			}
		} else
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setAmount(false);

		return extraCharges;
	}

	/**
	 * Same structure as the amount helper but keyed on the delivery distance; the fixed distance
	 * charge applies only when the distance is strictly above its condition.
	 */
	private float checkAndAddDistanceCharges(ArrayList<String> arrLstDistData) throws NumberFormatException {
		float extraCharges = 0;
		if (deliveryResponse.getChargesJSON().isBasedOnDistance())
		{
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setDistance(true);
			if (deliveryResponse.getChargesJSON().isMultipleDistance()) {
				ArrayList<MultipleDistanceJSON> arrMultiDistance = deliveryResponse.getChargesJSON().getMultipleDistance();
				for (MultipleDistanceJSON multiDistance: arrMultiDistance) {
					if (deliveryResponse.getDistance() >= Float.parseFloat(multiDistance.getFromDistance())
							&& deliveryResponse.getDistance() < Float.parseFloat(multiDistance.getToDistance())) {
						float charge = Float.parseFloat(multiDistance.getDistanceCharge());
						mapExtraCharges.put("Based on Distance", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
						extraCharges += charge;
						arrLstDistData.add("2," + multiDistance.getId() + "," + charge);
						break;
					}
				}
			}

			if (deliveryResponse.getChargesJSON().isFixedChargeDistance() &&
					deliveryResponse.getDistance() > Float.parseFloat(deliveryResponse.getChargesJSON().getFixedChargeDistanceCondition())) {
				float charge = Float.parseFloat(deliveryResponse.getChargesJSON().getFixedChargeDistance());
				mapExtraCharges.put("Fixed Distance Charge", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
				extraCharges += charge;
				arrLstDistData.add("3," + charge);
			}

			if (deliveryResponse.getChargesJSON().isFixSurchangeDistance()) {
				float charge = Float.parseFloat(deliveryResponse.getChargesJSON().getSurchargeDistance());
				mapExtraCharges.put("Fixed Distance Surcharge", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
				extraCharges += charge;
				arrLstDistData.add("4," + charge);
			}
		} else
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setDistance(false);

		return extraCharges;
	}

	/**
	 * Returns the shipment charge only when the total reaches the free amount and shipment charges
	 * are still to be added; otherwise it returns 0.
	 */
	private float checkAndAddConditionalShipmentCharges(
			ArrayList<String> arrLstShpmtData) {
		float extraCharges = 0;
		if (deliveryResponse.getChargesJSON().isFreeAmount() &&
				totalAmount >= Float.parseFloat(deliveryResponse.getChargesJSON().getFreeAmount())) {
			if (deliveryResponse.getChargesJSON().isAddShipmentCharges())
			{
				OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setShipmentCharges(true);
				extraCharges = goToAddShipmentCharges(arrLstShpmtData);
			}
			else
				OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setShipmentCharges(false);
		}
		return extraCharges;
	}

	/**
	 * Adds the selected shipment charge when charges are based on shipment, and records the flag
	 * either way.
	 */
	private float checkAndAddShipmentCharges(ArrayList<String> arrLstShpmtData) {
		float extraCharges = 0;
		if (deliveryResponse.getChargesJSON().isBasedOnShipment())
		{
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setShipmentCharges(true);
			extraCharges = goToAddShipmentCharges(arrLstShpmtData);
		} else
			OrderDetailsActivity.widShopCartResponse.getDeliveryCharges().setShipmentCharges(false);
		return extraCharges;
	}

	/**
	 * Reads the charge for the checked radio id and records it with code 1, 2 or 3; with no
	 * selection (id -1) it returns 0 and records nothing.
	 */
	private float goToAddShipmentCharges(
			ArrayList<String> arrLstShpmtData) {
		float charge;
		float extraCharges = 0;
		switch (rdoGrpShipmentOptions.getCheckedRadioButtonId()) {
		case ChannelDeliveryChargesJSON.SHIPMENT_REGULAR:
			charge = Float.parseFloat(deliveryResponse.getChargesJSON().getRegularShipmentAmount());
			mapExtraCharges.put("Regular Shipment", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
			extraCharges += charge;
			arrLstShpmtData.add("1," + charge);
			break;
		case ChannelDeliveryChargesJSON.SHIPMENT_URGENT:
			charge = Float.parseFloat(deliveryResponse.getChargesJSON().getUrgentShipmentAmount());
			mapExtraCharges.put("Urgent Shipment", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
			extraCharges += charge;
			arrLstShpmtData.add("2," + charge);
			break;
		case ChannelDeliveryChargesJSON.SHIPMENT_EXPRESS:
			charge = Float.parseFloat(deliveryResponse.getChargesJSON().getExpressShipmentAmount());
			mapExtraCharges.put("Express Shipment", getString(R.string.Rs) + " " + Util.getFormattedAmount(charge));
			extraCharges += charge;
			arrLstShpmtData.add("3," + charge);
			break;
		}
		return extraCharges;
	}

	/**
	 * Result code 3 with close set means the payment screen finished the order, so this screen
	 * passes the same result up and closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 3) {
			if (data != null) {
				close = data.getBooleanExtra("close", false);
				if (close) {
					Intent intent = new Intent();
					intent.putExtra("close", close);
					setResult(3, intent);
					finish();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			b = true;
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	/**
	 * Any applied voucher is dropped, so the rebuilt table shows no voucher until one is applied
	 * again.
	 */
	@Override
	public void onCartItemEdited(WidShopCartItem item) {
		Util.checkForItemDuplication();
		voucherProgramVO = null;
		BuildTable();
		orderSummaryAdapter.notifyDataSetChanged();
		showToastShort("Item has been updated in cart successfully");
	}

	/**
	 * The item is removed through the adapter, then the voucher is dropped and the totals are
	 * rebuilt.
	 */
	@Override
	public void onCartItemDeleted(WidShopCartItem item) {

		orderSummaryAdapter.remove(item);
		voucherProgramVO = null;
		BuildTable();
		orderSummaryAdapter.notifyDataSetChanged();
		showToastShort("Item has been deleted from cart successfully");
	}

	/**
	 * Compares the "adv_min_amount" extra, default 0, with the items-only totalAmount, not
	 * grandTotal; an equal amount passes.
	 */
	private boolean checkMinimumOrderAmount() {
		boolean b = false;
		float minAmount = getIntent().getFloatExtra("adv_min_amount", 0);
		if (minAmount > totalAmount)
			showAlert("Your order should not be less than " + getString(R.string.Rs) + " " + minAmount);
		else
			b = true;
		return b;
	}

	/**
	 * Fails with an alert on an empty cart or on the first item whose quantity is zero or less.
	 */
	private boolean checkFinalOrder() {
		boolean b = false;
		if (Util.finalOrder.size() != 0) {
			for (WidShopCartItem item : Util.finalOrder)
			{
				if (item.getQuantity() <= 0)
				{
					showAlert("Please insert quantity for: " + item.getItemName());
					return b;
				}
			}
			b = true;
		} else {
			showAlert("You have removed all items from your order. Please go back to add items again.");
		}

		return b;
	}

	/**
	 * Sends the cart and temp order id to the server; the result is handled on the UI thread,
	 * where a stocked cart goes on to placeOrder.
	 */
	private void checkCartItemsAvailabality() {
		showProgress("Checking Delivery Availability\nPlease Wait...", false);
		WebServiceHandler.cartItemCheck(mContext, ETPreferenceManager.getUserVO(mContext),
				Util.finalOrder, getIntent().getLongExtra("promo_id", 0),
				Util.tempOrderId, new WebServiceListener() {
					@Override
					public void onResult(final String response) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgress();

								if (response != null)
								{
									if (checkOrderAndProceed(response))
										placeOrder();
									else
										showToastLong(getString(R.string.items_out_of_stock));
								}
								else
									showToastShort("Data not loaded yet, please try again.");
							}
						});
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						dismissProgress();
						showAlert("Sorry! Delivery is not available on selected date & time at your location.");
					}
				});

	}

	/**
	 * A server item list replaces the cart and the table is rebuilt; the temp order id is updated
	 * even when no items come back. The return value decides whether the order goes ahead.
	 */
	private boolean checkOrderAndProceed(String response) {
		ProductItemJSON productItemJson = gson.fromJson(response, ProductItemJSON.class);

		if (null != productItemJson)
		{
			if (null != productItemJson.getItems())
			{
				Util.finalOrder.clear();
				Util.finalOrder.addAll(productItemJson.getItems());
				BuildTable();
				orderSummaryAdapter.notifyDataSetChanged();
			}
			Util.tempOrderId = productItemJson.getTempOrderId();
		}

		return Util.isOrderItemsInStock();
	}

	/**
	 * Copies the temp order id first so both paths carry it; pType 1 goes to a payment gateway,
	 * and any other value submits the cart directly.
	 */
	private void placeOrder() {
		OrderDetailsActivity.widShopCartResponse.setTempOrderId(Util.tempOrderId);
		if (OrderDetailsActivity.pType == 1)
			startPaymentGateway();
		else
			submitShopCartDetails(OrderDetailsActivity.widShopCartResponse);
	}

	/**
	 * Gateway type 1 opens SamplePaymentActivity, and type 3 opens the Instamojo screen with the
	 * gateway's credentials and the selected address. Any other type leaves the intent null and
	 * shows a toast.
	 */
	private void startPaymentGateway() {
		Intent intent = null;
		if (OrderDetailsActivity.selectedGateway != null) {
			switch (OrderDetailsActivity.selectedGateway.getGatewayType()) {
				case 1:
					intent = new Intent(OrderSummaryActivity.this, SamplePaymentActivity.class);
					break;
				// Instamojo
				case 3:
					// A round trip through JSON turns the generic gateway object into an InstaMojo
					// entity.
					String object = gson.toJson(OrderDetailsActivity.selectedGateway.getObj(), Object.class);
					instaMojoEntity = gson.fromJson(object, InstaMojo.class);
					intent = new Intent(OrderSummaryActivity.this, InstamojoPaymentActivity.class);
					intent.putExtra("clientId", instaMojoEntity.getClientId());
					intent.putExtra("clientSecret", instaMojoEntity.getClientSecret());
					intent.putExtra("userName", instaMojoEntity.getUserName());
					intent.putExtra("password", instaMojoEntity.getPassword());
					intent.putExtra("name", OrderDetailsActivity.selectedAddress.getName());
					intent.putExtra("mobile_number", OrderDetailsActivity.selectedAddress.getMobile());
					intent.putExtra("email_id", OrderDetailsActivity.selectedAddress.getEmailId());
					break;
			}

			if (intent != null) {

				intent.putExtra("adv_channel_id",
						getIntent().getLongExtra("adv_channel_id", 0));
				intent.putExtra("adv_id", getIntent().getLongExtra("adv_id", 0));
				intent.putExtra("type", getIntent().getIntExtra("type", OrderDetailsActivity.pType));
				intent.putExtra("promo_id", getIntent().getLongExtra("promo_id", 0));
				intent.putExtra("finalOrder", getIntent().getStringExtra("finalOrder"));
				// The gateway receives the payable amount after all charges, discounts and
				// redemption.
				intent.putExtra("grandTotal", grandTotal);
				intent.putExtra("delivery", gson.toJson(OrderDetailsActivity.details, DeliveryDetails.class));
				// Launched for a result so onActivityResult can close this screen after payment.
				startActivityForResult(intent, 3);
				overridePendingTransition(0, R.anim.splash_fade_out);
			} else
				showToastShort("Sorry! Payment gateway not found.");

		} else
		{
			showToastLong("Sorry! No payment gateway found to make a payment.\nPlease select Cash on Delivery option.");
		}
	}

	/**
	 * Handles the direct-submit reply. On success it sets result 3 with close true before leaving,
	 * so the caller can close too; on error it keeps the screen open for a retry.
	 */
	WebServiceListener shopResponseListener = new WebServiceListener() {

		@Override
		public void onResult(String response) {
			dismissProgress();
			showToastLong(getString(R.string.your_booking_request_is_registered_));
			close = true;
			Intent intent = new Intent();
			intent.putExtra("close", close);
			setResult(3, intent);

			onBackPressed();
		}

		@Override
		public void onError(int responseCode, String errorMessage) {
			System.out.println("Error Response from server: " + responseCode
					+ " error msg: " + errorMessage);
			dismissProgress();
			showToastLong(getString(R.string.error_while_sending_response_please_try_again_));
		}
	};

	/**
	 * The "type" extra, default 2, is passed with the shared cart response to the submit call.
	 */
	private void submitShopCartDetails(WidShopCartResponse response) {
		UserVO user = ETPreferenceManager.getUserVO(this);
		showProgress(getString(R.string.submitting_booking_request_), false);
		WebServiceHandler.submitCartDetails(getApplicationContext(), user,
				response, getIntent().getIntExtra("type", 2),
				shopResponseListener);
	}

	/**
	 * Values the voucher the same way BuildTable does and accepts it only if the current
	 * grandTotal, already net of any redemption, stays at zero or above. For example, with 80
	 * payable a fixed voucher of 100 is rejected.
	 */
	@Override
	public void onVoucherApplied(VoucherProgramVO voucherProgramVO) {
		if (voucherProgramVO != null) {
			float voucherAmount = 0;
			switch (voucherProgramVO.getDiscountType())
			{
				case VoucherProgramVO.TYPE_AMOUNT:
					voucherAmount = Float.parseFloat(voucherProgramVO
							.getDiscount());
					break;
				case VoucherProgramVO.TYPE_DISCOUNT:
					voucherAmount = (totalAmount * Float
							.parseFloat(voucherProgramVO.getDiscount())) / 100;
					break;
			}

			if (grandTotal - voucherAmount >= 0) {
				this.voucherProgramVO = voucherProgramVO;
				BuildTable();
			} else
				showToastLong("Voucher can not be applied if payable amount becomes " + getString(R.string.Rs) + " 0.00");
		}
	}
}
