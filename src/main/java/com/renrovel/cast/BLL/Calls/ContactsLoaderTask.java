/*
 * Loads, on an AsyncTask background thread, one CallContact per distinct phone number among
 * contacts that have a non-empty display name and a phone number, then hands the list to a
 * listener. The integers passed to execute are stored and echoed back unchanged as block and
 * option ids. Contacts come from the Contacts table in localized name order and their numbers from
 * the Phone table. An error on one contact skips only that contact, while a failure of the main
 * query keeps whatever was collected before it.
 */
package com.renrovel.cast.BLL.Calls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoaderTask extends AsyncTask<Integer,  Void ,  Void > {

    /**
     * blockId is the first execute argument (0 if none), and optionId is the second (-1 if fewer
     * than two).
     */
    public interface ContactsLoadListener{
        void onContactsLoaded(int blockId, int optionId,List<CallContact> contacts);
    }

    private ContactsLoadListener listener;
    private Context context;
    List<CallContact> contacts;
    private int selectedOption;
    private int selectedIndex;

    /**
     * Rows are read by position, where 0 is _ID, 1 is DISPLAY_NAME and 7 is HAS_PHONE_NUMBER, so
     * this order must be kept.
     */
    static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.TIMES_CONTACTED,
            ContactsContract.Contacts.CONTACT_PRESENCE,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    public ContactsLoaderTask(Context context, ContactsLoadListener listener) {
        this.context = context;
        this.listener = listener;
        contacts=new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Integer... integers) {

        return loadContacts(integers);

    }

    protected Void loadContacts(Integer... integers)
    {
        int loop=0;

        // execute(3) gives index 3 and option -1, while execute(3, 5) gives 3 and 5. Any further
        // arguments are ignored.
        if (integers.length==1)
        {
            selectedIndex=integers[loop++];
            selectedOption=-1;
        }
        else if (integers.length>1)
        {
            selectedIndex=integers[loop++];
            selectedOption=integers[loop++];
        }
        else
        {
            selectedIndex=0;
            selectedOption=-1;
        }

        Cursor phones = null;
        try {

            ContentResolver cr =context.getContentResolver();
            // Get all contacts that have a phone number.
            phones = cr.query(ContactsContract.Contacts.CONTENT_URI,PROJECTION
                    , "((" + ContactsContract.Contacts._ID +" NOTNULL) AND ("
                    +ContactsContract.Contacts.DISPLAY_NAME +" NOTNULL) AND ("
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");



            // If the query returns a null cursor, getCount throws and the outer catch ends loading
            // with an empty list.
            for (int i=0;i<phones.getCount();i++) {


                try
                {
                    phones.moveToPosition(i);
                    long id = phones.getLong(0);
                    String name = phones.getString(1);

                    // Column 7 is HAS_PHONE_NUMBER, which the selection already requires to be 1,
                    // so this is true for every returned row.
                    boolean starred=Boolean.parseBoolean(phones.getString(7).equalsIgnoreCase("1")?"true":"false");

                    // Get all phones of a person
                    if (starred) {
                        Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                        while (phoneCur.moveToNext()) {
                            String phoneLabel = phoneCur.getString(phoneCur
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                            String phoneNumber = phoneCur.getString(phoneCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));




                            // Strips hyphens, commas, parentheses and whitespace, so "(01) 23-45"
                            // becomes "012345".
                            phoneNumber=phoneNumber.replaceAll("[-,(,),\\s]", "");

                            // An empty label and phoneType -1 mean isChecked is false for every
                            // loaded contact.
                            CallContact callContact=new CallContact(id,name,"",phoneNumber,-1);

                            // contains compares numbers only, so a number shared by several
                            // contacts is kept once, under the first name in sort order.
                            if (!contacts.contains(callContact))
                                contacts.add(callContact);
                        }

                        phoneCur.close();

                    }

                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }

            }




        } catch (Exception e) {

            // Failures of the contacts query are ignored.
        } finally {
            if (phones != null) phones.close();
        }


        return null;
    }



    @Override
    protected void onPostExecute(Void items) {



        // onPostExecute runs on the UI thread, so the listener is called there with the same list
        // instance the background work filled.
        notifyListener(items);
    }

    protected void notifyListener( Void items)
    {
        super.onPostExecute(items);
        if (listener!=null) listener.onContactsLoaded(selectedIndex,selectedOption,contacts);
    }

}
