/*
 * Builds and caches a name-sorted list of contacts merged from the SIM card's ADN store and the
 * phone's contacts provider, and turns phone numbers into display names. One shared instance comes
 * from getInstance, which reads the user's own number once from ETPreferenceManager and keeps a
 * ContentResolver. getContactsFromSimNPhone stores the Activity that both list loaders query
 * through, so it has to run before they can. Each loader normalises numbers with chkMobileNo,
 * drops the user's own number and repeats, and keeps only numbers that libphonenumber reports as
 * possible. The other methods return raw cursors or look up single names straight from the
 * providers.
 */
package com.et.fundoospace.managers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.et.fundoospace.R;
import com.et.fundoospace.vo.GroupMeber;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactManager {
	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static ContactManager contactManager = null;
	/**
	 * The user's own number, read once at construction, so a later change in preferences is not
	 * seen here; the name lookups compare against it to return the "me" label.
	 */
	private String myPhoneNumber;
	private Context context;
	/**
	 * Set only on the synchronous reload path of getContactsFromSimNPhone; both loaders query
	 * through it, so it is null until that path has run once.
	 */
	private Activity activity;
	/**
	 * Merged, sorted list; the background refresh swaps in a new list rather than changing this
	 * one, so a caller holding an earlier reference keeps its snapshot.
	 */
	private ArrayList<GroupMeber> contactList;
	/**
	 * Projection for the PhoneLookup query in getContactDisplayNameByNumber.
	 */
	private String[] columns = { ContactsContract.PhoneLookup._ID,
			ContactsContract.PhoneLookup.DISPLAY_NAME };
	public static HashMap<String, List<String>> selectedContact = new HashMap<String, List<String>>();
	private ContentResolver cr;
	
	private ContactManager(Context context) {
		this.context = context;
		contactList = new ArrayList<GroupMeber>();
		myPhoneNumber = ETPreferenceManager.getUserVO(this.context).getPhoneNo();
		cr = context.getContentResolver();
	} 

	/**
	 * The context passed on the first call is the one kept; later arguments are ignored once the
	 * instance exists.
	 */
	public static ContactManager getInstance(Context context) {
		if (contactManager == null) {
			contactManager = new ContactManager(context);
		}
		return contactManager;
	}
	
	/**
	 * With cache false or an empty list, reloads synchronously: SIM entries are added first, phone
	 * entries are appended to the same list, then all are sorted by name. Otherwise it returns the
	 * current list at once and rebuilds in a new thread, so the caller sees the previous snapshot
	 * and only a later call sees the refreshed one.
	 */
	public ArrayList<GroupMeber> getContactsFromSimNPhone(final Activity activity, boolean cache) {
		
		if(cache == false || contactList.size() == 0) {
			this.activity = activity;
			contactList = new ArrayList<GroupMeber>();
	
			contactList = getContactsFromSIMCard(contactList);
			contactList = getContactsFromPhone(contactList);
	
			// Case-insensitive order through StringWrapper, so "alice" sorts before "Bob", where a
			// plain String compare would put "Bob" first.
			Collections.sort(contactList, new Comparator<GroupMeber>() {
				@Override
				public int compare(GroupMeber c1, GroupMeber c2) {
					StringWrapper c1Name = new StringWrapper(c1.getName());
					StringWrapper c2Name = new StringWrapper(c2.getName());
					return c1Name.compareTo(c2Name);
				}
			});
		} else {
			// Return the cached list right away and refresh it in the background
			new Thread(new Runnable() {
			public void run() {
						
					// A local list that shadows the field, so readers keep using the old list
					// until the single assignment at the end.
					ArrayList<GroupMeber> contactList = new ArrayList<GroupMeber>();
					contactList = getContactsFromSIMCard(contactList);
					contactList = getContactsFromPhone(contactList);
			
					Collections.sort(contactList, new Comparator<GroupMeber>() {
						@Override
						public int compare(GroupMeber c1, GroupMeber c2) {
							StringWrapper c1Name = new StringWrapper(c1.getName());
							StringWrapper c2Name = new StringWrapper(c2.getName());
							return c1Name.compareTo(c2Name);
						}
					});
					// Publishes the rebuilt list with one reference assignment once it is complete
					// and sorted.
					ContactManager.this.contactList = contactList;
				}
		}).start();
		}
		return contactList;
	}

	/**
	 * Walks every contact; for each whose HAS_PHONE_NUMBER is above zero it runs a second query
	 * for that contact's phone rows and makes one GroupMeber per number. Survivors are appended to
	 * previousList, which is also the return value.
	 */
	private ArrayList<GroupMeber> getContactsFromPhone(ArrayList<GroupMeber> previousList) {
		String contactId;
		Cursor cur = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		Set<String> duplicateSet = new HashSet<String>();

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				contactId = cur.getString(cur.getColumnIndex(Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
				String phoneNo = "";

				// HAS_PHONE_NUMBER arrives as a string and is parsed; contacts without a number
				// skip the per-contact phone query.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID
							+ " = ?", new String[] { contactId }, null);
					while (pCur.moveToNext()) {

						phoneNo = pCur.getString(pCur.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						GroupMeber contact = new GroupMeber();
						ArrayList<String> contactsList = new ArrayList<String>();
						contactsList.add(ContactManager.chkMobileNo(phoneNo));
						contact.setMobileNumber(contactsList);
						contact.setName(name);

						// The normalised form is used for both the own-number test and the
						// duplicate key, e.g. "0 98-765 43210" becomes "9876543210", while
						// "+919876543210" keeps its plus sign and counts as a different key.
						String checkedNumber = ContactManager.chkMobileNo(phoneNo);
						String myPhoneNumber = ETPreferenceManager.getUserVO(context).getPhoneNo();
						// Skip the user's own number and duplicates, keep only possible numbers
						if (!checkedNumber.contains(myPhoneNumber)
								&& !phoneNo.contains("+" + myPhoneNumber) && !myPhoneNumber.contains(phoneNo)
								&& !("" + myPhoneNumber).contains(phoneNo) && duplicateSet.add(checkedNumber)) {
							// Parses with "91" as the default region; if that throws, it retries
							// with "+91" prepended. The contact is added only when
							// isPossibleNumber (a length-based check) holds, and a number that
							// fails both parses is dropped without notice.
							PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
							try {
								com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phonenUmber = phoneUtil.parse(
										checkedNumber, "91");
								if (phoneUtil.isPossibleNumber(phonenUmber)) {
									previousList.add(contact);
								}
							} catch (NumberParseException e) {
								try {
									com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phonenUmber = phoneUtil
											.parse("+91" + checkedNumber, "91");
									if (phoneUtil.isPossibleNumber(phonenUmber)) {
										previousList.add(contact);
									}
								} catch (NumberParseException e1) {

								}
							}
						}
					}
					// Closes the per-contact phone cursor before moving on to the next contact.
					pCur.close();
				}
			}
		}
		cur.close();
		return previousList;
	}

	/**
	 * Projection for the contact lookup in getContactBitmap.
	 */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[]{Contacts._ID, Contacts.DISPLAY_NAME};
	
	/**
	 * Filters contacts by number through CONTENT_FILTER_URI, or takes all contacts when the number
	 * is null or empty, in name order. It decodes each one's photo, overwriting bmp every pass, so
	 * the result comes from the last row; the result is null when no row matches.
	 */
	public Bitmap getContactBitmap(final String number){
		Uri uri;
		 if (TextUtils.isEmpty(number)) {
		        uri = Contacts.CONTENT_URI;
		    } else {
		        uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(number));
		    }
		 
		 Bitmap bmp = null;
		 Cursor cur = cr.query(uri, CONTACTS_SUMMARY_PROJECTION, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		 if (cur != null && cur.moveToFirst()) {
		    do {
		        int _ID = cur.getColumnIndex(Contacts._ID);
		        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cur.getLong(_ID));
		        InputStream input = Contacts.openContactPhotoInputStream(cr, contactUri);
		 
		        bmp = BitmapFactory.decodeStream(input);
		        if (input != null) {
		            try {
		                input.close();
		            } catch (IOException e) {
		            }
		        }
		      } while (cur.moveToNext());
		    }
		 if (cur != null) {
		    cur.close();
		 }
		 return bmp;
	}
	
	/**
	 * Reads ADN rows from the SIM provider, skips rows with an empty number, and applies the same
	 * own-number, duplicate and possible-number filter as the phone loader. Any exception,
	 * including a null cursor from a missing provider, is printed, and the list is returned with
	 * whatever was added before it.
	 */
	private ArrayList<GroupMeber> getContactsFromSIMCard(ArrayList<GroupMeber> previousList) {
		Cursor cursorSim = null;
		try {
			Uri simUri = Uri.parse("content://icc/adn");
			cursorSim = activity.getContentResolver().query(simUri, null, null, null, null);
			Set<String> duplicateSet = new HashSet<String>();

			while (cursorSim.moveToNext()) {
				if (cursorSim.getString(cursorSim.getColumnIndex("number")).length() > 0) {
					String ClsSimPhonename = cursorSim.getString(cursorSim.getColumnIndex("name"));
					String ClsSimphoneNo = cursorSim.getString(cursorSim.getColumnIndex("number"));
					long ClsSimphoneId = cursorSim.getLong(cursorSim.getColumnIndex("_id"));

					ClsSimphoneNo.replaceAll("\\D", "");
					ClsSimphoneNo.replaceAll("&", "");
					// Strips '|' characters from SIM names.
					ClsSimPhonename = ClsSimPhonename.replace("|", "");

					GroupMeber contact = new GroupMeber();
					ArrayList<String> contactsList = new ArrayList<String>();
					contactsList.add(ClsSimphoneNo);
					contact.setMobileNumber(contactsList);
					contact.setName(ClsSimPhonename);
					// SIM entries carry the provider _id; entries from the phone loader get no id
					// set.
					contact.setId(ClsSimphoneId);

					// The normalised number decides the filtering, but the GroupMeber keeps the
					// raw SIM number string.
					String checkedNumber = ContactManager.chkMobileNo(ClsSimphoneNo);
					String myPhoneNumber = ETPreferenceManager.getUserVO(context).getPhoneNo();

					if (!checkedNumber.contains(myPhoneNumber)
							&& !ClsSimphoneNo.contains("+" + myPhoneNumber) && !myPhoneNumber.contains(ClsSimphoneNo)
							&& !myPhoneNumber.contains(ClsSimphoneNo) && duplicateSet.add(checkedNumber)) {
						PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
						try {
							com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(
									checkedNumber, "91");
							if (phoneUtil.isPossibleNumber(phoneNumber)) {
								previousList.add(contact);
							}
						} catch (NumberParseException e) {
							try {
								com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phonenUmber = phoneUtil
										.parse("+91" + checkedNumber, "91");
								if (phoneUtil.isPossibleNumber(phonenUmber)) {
									previousList.add(contact);
								}
							} catch (NumberParseException e1) {
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursorSim != null) {
				cursorSim.close();
			}
		}
		return previousList;
	}
	
	/**
	 * Visible contacts that have a phone number, in localized name order; the caller owns and must
	 * close the cursor.
	 */
	public Cursor getPhoneContacts (Activity context) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String SELECTION = Contacts.IN_VISIBLE_GROUP + " = '1'";
		String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		SELECTION += " AND has_phone_number=1";
		Cursor cursor = context.getContentResolver().query(uri, null, SELECTION, null, order );
		return cursor;
	}
	
	/**
	 * SIM rows projected to _id, name and number, restricted by a bound name argument and sorted
	 * by name; the caller closes the cursor.
	 */
	public Cursor getSimContacts (Activity context) {
		Uri uri = Uri.parse("content://icc/adn");
		String[] PROJECTION = new String[] {
				"_id", "name", "number",
		};
		String SELECTION = "name=?";
		String[] selectionArgs = {"Adi"};
		String order = "name COLLATE LOCALIZED ASC";
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, selectionArgs, order );
		return cursor;
	}
	
	/**
	 * Drops a single leading '0', then keeps only digits and '+'. For example "0(98) 765-43" gives
	 * "9876543", and "0044 20" gives "04420" because only one zero is removed. A null argument
	 * throws NullPointerException.
	 */
	public static String chkMobileNo(String p) {
		String p2 = "";
		if (p.startsWith("0")) {
			p = p.substring(1);
		}
		int n = p.length();
		for (int i = 0; i < n; i++) {
			if ('0' <= p.charAt(i) && p.charAt(i) <= '9')
				p2 += p.charAt(i);
			else {
				if ('+' == p.charAt(i)) {
					p2 += p.charAt(i);
				}
			}
		}
		return p2;
	}

	/**
	 * Returns the R.string.me text when the number equals the user's own number ignoring case.
	 * Otherwise it scans the cached list and keeps the name of the last member whose number list,
	 * as text like "[9876543210]", contains the argument, so a partial number such as "98765" also
	 * matches. With no match the number itself is returned.
	 */
	public String getContactNameByNumber(String number) {
		String displayName = number;// for default
		
		if (number.equalsIgnoreCase(myPhoneNumber)) {
			displayName = context.getString(R.string.me);
		} else {

			if(contactList == null) {
				contactList = getContactsFromSimNPhone(activity, true);
			}
			for (GroupMeber groupMeber : contactList) {
				if (groupMeber.getMobileNumber().toString().contains(number)) {
					displayName = groupMeber.getName();
				}
			}
		}
		return displayName;
	}

	/**
	 * Null or empty input is returned as is; anything else goes to getContactDisplayNameByNumber.
	 */
	public String getContactName(String phoneNumber) {
		String displayName = phoneNumber;
		if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
			displayName = getContactDisplayNameByNumber(phoneNumber);
		}
		return displayName;
	}

	/**
	 * Empty input comes back unchanged, the user's own number or the text "null" gives the literal
	 * "Me", and "Fundooserver" comes back unchanged. Any other number is looked up in PhoneLookup
	 * (first row wins), then in the SIM store if that gives no name.
	 */
	public String getContactDisplayNameByNumber(String phoneNumber) {
		String name = phoneNumber;
		
        if (phoneNumber != null && phoneNumber.length() != 0) {
        	
            if (!phoneNumber.equalsIgnoreCase(myPhoneNumber) 
            		&& !phoneNumber.equalsIgnoreCase("null")) {
            	
                if (!phoneNumber.equalsIgnoreCase("Fundooserver") 
                		&& !phoneNumber.equalsIgnoreCase("null")) {
                	
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                					Uri.encode(phoneNumber));
                    name = phoneNumber;
                	
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor contactLookup = contentResolver.query(uri, columns,
                                                                 null, null, null);
                    try {
                        if (contactLookup != null && contactLookup.getCount() > 0) {
                        	
                            contactLookup.moveToNext();
                            name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        }
                    } catch (Exception ex) {
                    	
                    } finally {
                        if (contactLookup != null) {
                            contactLookup.close();
                            }
                        }
                    // True when the lookup found nothing, since name still equals the number, and
                    // also when the found name happens to contain the number.
                    if (name.contains(phoneNumber)){
                    	// No name found in the phone contacts, so search the SIM contacts
                    	Cursor cursorSim = null;
					    try {
					    	Uri simUri = Uri.parse("content://icc/adn"); 
							cursorSim = context.getContentResolver().query(simUri, new String[]{"_id", "name", "number"},
		                            								null, null, null);
							String tempName, tempNum;
							while (cursorSim.moveToNext()){
							       tempName = cursorSim.getString(cursorSim.getColumnIndex("name"));
							       tempNum = cursorSim.getString(cursorSim.getColumnIndex("number"));
		                    
							       // SIM matching runs only for inputs of at least 10 characters
							       // and matches by containment either way, first hit wins:
							       // "+919876543210" matches a SIM entry "9876543210" because the
							       // input contains it.
							       if (name.length() >= 10){
							    	   if (tempNum.contains(name) || name.contains(tempNum)){
		                        	    	name = tempName;
		                        	    	break;
							    	   } else {
		                        	    	continue;
							    	   }
							       } else {
		                        	    continue;
							       }
		                    }
					    } catch (Exception ex){
					    	ex.printStackTrace();
					    } finally {
					    	if(cursorSim != null) {
					    		cursorSim.close();
					    	}
					    }
                    }
                }
            } else {
                name = "Me";
            }
        }
    	
    	return name;
    }

    /**
     * Follows getContactDisplayNameByNumber but takes the own-number label from R.string.me and
     * has no "Fundooserver" case; an exception from the PhoneLookup query is not caught here and
     * reaches the caller.
     */
    public String getContactDisplayNameByNumberForIM(String phoneNumber) {
        String name = phoneNumber;
        if (phoneNumber != null && phoneNumber.length() != 0) {
            if (phoneNumber.equalsIgnoreCase(myPhoneNumber)) {
                name = context.getString(R.string.me);
            } else {
            	
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                			Uri.encode(phoneNumber));
                name = phoneNumber;
                
                ContentResolver contentResolver = context.getContentResolver();
                Cursor contactLookup = contentResolver.query(uri,
                		new String[] { ContactsContract.PhoneLookup._ID,
		                ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
		                	null, null);
                try {
                    if (contactLookup != null && contactLookup.getCount() > 0) {
                        contactLookup.moveToNext();
                        name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                } finally {
                    if (contactLookup != null) {
                        contactLookup.close();
                        }
                    }
                if (name.contains(phoneNumber)){
                	// No name found in the phone contacts, so search the SIM contacts
                	Cursor cursorSim = null;
                	try{
                    	Uri simUri = Uri.parse("content://icc/adn"); 
						cursorSim = context.getContentResolver().query(simUri,
		                        			new String[]{"_id", "name", "number"},
		                        				null, null, null);
						while (cursorSim.moveToNext()){
						       String tempName = cursorSim.getString(cursorSim.getColumnIndex("name"));
						       String tempNum = cursorSim.getString(cursorSim.getColumnIndex("number"));
		                    
						       if (name.length() >= 10){
						    	   if (tempNum.contains(name) || name.contains(tempNum)){
								        	    	name = tempName;
								        	    	break;
									    	   } else {
								        	    	continue;
									    	   }
									       } else {
								        	    continue;
									       }
								    }
						if(cursorSim != null) {
				    		cursorSim.close();
				    	}
					    } catch (Exception e){				    	
					    } finally {
					    	if(cursorSim != null) {
					    		cursorSim.close();
					    	}
					    }
                    }
                }
            }
        return name;
    }

	/**
	 * Finds contacts that have a phone number and whose name contains startPattern, via LIKE
	 * %pattern%. The pattern is a bound argument, yet any % or _ inside it still acts as a
	 * wildcard.
	 */
	public Cursor getPhoneContactsStartingFrom(String startPattern) {
		Uri uri;
		Log.d("FundooSpaceRevised", "Searching for: " + startPattern);
		uri = ContactsContract.Contacts.CONTENT_URI;
		String[] PROJECTION = new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER,};
		String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER+ "=? AND "+ Contacts.DISPLAY_NAME+ " LIKE ?";
		String[] selectionArgs = {"1", "%" + startPattern + "%"};
		String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, selectionArgs, order );
		return cursor;		
	}

	/**
	 * Same query shape as getPhoneContactsStartingFrom, with recipientId matched against display
	 * names.
	 */
	public Cursor getPhoneContactsWithId(String recipientId) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] PROJECTION = new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER,};
		String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER+ "=? AND "+ Contacts.DISPLAY_NAME+ " LIKE ?";
		String[] selectionArgs = {"1", "%" + recipientId + "%"};
		String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, selectionArgs, order );
		return cursor;	
		}

	/**
	 * Returns every contact that has a phone number, in localized name order.
	 */
	public Cursor getPhoneContactsStartingFromNumber(String mobileNo) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] PROJECTION = new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER,};
		String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER+ "=?";
		String[] selectionArgs = {"1"};
		String order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, SELECTION, selectionArgs, order );
		return cursor;	
	}

	/**
	 * Wraps a name so the sort comparators can order names ignoring case.
	 */
	public class StringWrapper implements Comparable<StringWrapper> {
		private String value;

		public StringWrapper(String value) {
			this.value = value;
		}

		public int compareTo(StringWrapper sw) {
			// CASE_INSENSITIVE_ORDER throws on a null string, so a member with a null name makes
			// the list sort fail.
			return String.CASE_INSENSITIVE_ORDER.compare(value, sw.value);
		}

		public String toString() {
			return value;
		}

		@Override
		public int hashCode() {
			// Lowercases with the default locale before hashing, so names differing only in case
			// give the same hash.
			return value.toLowerCase(Locale.getDefault()).hashCode();
		}
	}
}
