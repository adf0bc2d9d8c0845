/*
 * Hosts a message compose screen and a file browser in one container and moves picked files
 * between them. onCreate shows either the browser (start_context 11) or the compose fragment. The
 * compose fragment opens the browser through onFileBrowserActionClicked, passing the space left
 * for attachments. Files ticked in the browser arrive in onFileSelectedListener and collect in
 * selectedFiles, while a contextual action mode shows their count and size and offers OK and
 * Cancel. OK checks the total against remainingSize and hands the set to the compose fragment;
 * Cancel clears it and pops the browser. onBackPressed walks up directories, confirms discarding a
 * dirty message, or offers to attach the pending selection.
 */
package com.et.fundoospace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.et.fundoospace.R;
import com.et.fundoospace.components.ActionModesGenerator;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.ConfigurationVO;
import com.et.fundoospace.fragment.ComposeMessageFragment;
import com.et.fundoospace.fragment.FileBrowserFragment;
import com.et.fundoospace.vo.ActionModes;
import com.et.fundoospace.vo.FileVO;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;

public class MessageComposerActivity extends BaseActivity implements ComposeMessageFragment.EventSentListener,
        FileBrowserFragment.FileSelectedListener, ComposeMessageFragment.FileBrowserActionListener {

    /**
     * Fragment tags; every findFragmentByTag lookup in this class depends on the transactions
     * using these same strings.
     */
    private static final String FILE_BROWSER_FRAGMENT = "file_browser_fragment";
    private static final String COMPOSE_MESSAGE_FRAGMENT = "composeFragment";
    /**
     * Item ids of the two action mode entries, matched in onActionModeClickedListener.
     */
    private static final int DONE_ACTION = 3;
    private static final int CANCEL_ACTION = 4;
    /**
     * Files picked in multi-select mode; emptied after OK, after Cancel, and when back leaves the
     * browser at its root during action mode.
     */
    private HashSet<FileVO> selectedFiles;
    private ActionModesGenerator mAcationModeGenerator;
    private ActionMode mActionMode;
    /**
     * Set when the action mode is created and cleared when it is finished or destroyed;
     * dispatchKeyEvent and onBackPressed branch on it.
     */
    private boolean isInActionMode;
    /**
     * Counter passed to each new fragment's getInstance and incremented on every creation, so each
     * fragment gets a distinct number.
     */
    private int stack;
    /**
     * Byte limit for the OK check: onCreate sets it to the configured maximum attachment size, and
     * it is replaced by the value the compose fragment passes when it opens the browser.
     */
    private long remainingSize = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_message_composer);

        Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( mToolbar );

        initUi( savedInstanceState );
        remainingSize = ConfigurationVO.getConfiguration( getApplicationContext() ).getMaxAttachmentSize();
        selectedFiles = new HashSet<>();

        if( findViewById( R.id.fragementContainer ) != null ) {
            //first start the content compose fragment
            if( savedInstanceState == null ) {
                Bundle bndl = getIntent().getExtras();
                if( bndl != null ) {
                    // With start_context 11 the browser fills the container without a back stack
                    // entry, so back at its root leaves the activity; the return skips the compose
                    // fragment.
                    if( bndl.getInt( "start_context" ) == 11 ) { // Show files first
                        displayFileBrowserFragment( bndl, false );
                        return;
                    } else if( bndl.getInt( "start_context" ) == 12 ) { // Show messages first
                        displayMessageComposeFragment( 0, bndl, false );
                    }
                }
                // Any other start context, or no extras at all, ends with the compose fragment
                // shown.
                displayMessageComposeFragment( 0, bndl, false );
            }
        }

    }

    /**
     * The first two parameters are not read, and the arguments always come from the launching
     * intent's extras; only b decides whether the replace goes on the back stack.
     */
    private void displayMessageComposeFragment( int i, Bundle bndl, boolean b ) {
        ComposeMessageFragment composeMessageFragment = ComposeMessageFragment.getInstance(stack++);
        composeMessageFragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragementContainer, composeMessageFragment, COMPOSE_MESSAGE_FRAGMENT);
        if(b) {
            fragmentTransaction.addToBackStack(COMPOSE_MESSAGE_FRAGMENT);
        }
        fragmentTransaction.commit();
    }

    private void initUi( Bundle savedInstanceState ) {
    }

    @Override
    public void onEventSent( long eventId, int mailBoxType ) {
        Intent i = new Intent(this, MailBoxActivity.class);
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        args.putInt("event_type", mailBoxType);
        args.putInt("start_context", 3);
        i.putExtras( args );
        startActivity( i );
        finish();
        overridePendingTransition(0, R.anim.splash_fade_out);
    }

    @Override
    public void onFileSelectedListener( FileVO fvo, boolean markedAsFile, int selectionMode ) {
        if( markedAsFile ) {
            // Selection mode 1 is a single pick: a file within the configured maximum is returned
            // to the caller as JSON under selected_file with RESULT_OK, and the activity finishes.
            if( selectionMode == 1 ) {
                long total = fvo.getSize();
                if (total > ConfigurationVO.getConfiguration(getApplicationContext()).getMaxAttachmentSize()) {
                    showToastLong("File size limit reached. Selected attachments exceeding 7 MB.");
                } else {
                    Intent i = new Intent();
                    i.putExtra("selected_file", new Gson().toJson(fvo));
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                // In other selection modes the file joins the set and waits for OK.
                selectedFiles.add( fvo );
            }
        } else {
            // Unticking matches by URL text, so every entry with the same URL is dropped, not only
            // the same object.
            Iterator<FileVO> it = selectedFiles.iterator();
            while( it.hasNext() ) {
                FileVO file = it.next();
                if( file.getUrl().contentEquals( fvo.getUrl() ) ) {
                    it.remove();
                    Log.d( "FundooSpaceRevised", "Removed file: "+ fvo.getName() );
                }
            }
        }

        for( FileVO file : selectedFiles ) {
            Log.d( "FundooSpaceRevised", "Selected file: "+ file.getName() );
        }

        // The action mode is created only on the first selection; later calls reuse it and only
        // update its title and subtitle below.
        if( mActionMode == null ) {
            ActionModes doneMode = new ActionModes();
            doneMode.setName("OK");
            doneMode.setDrawableId(android.R.drawable.ic_menu_save);
            doneMode.setItemId(DONE_ACTION);

            isInActionMode = true;
            ActionModes cancelMode = new ActionModes();
            cancelMode.setDrawableId(R.drawable.ic_compose_cancel);
            cancelMode.setName("Cancel");
            cancelMode.setItemId(CANCEL_ACTION);

            mAcationModeGenerator = new ActionModesGenerator(doneMode, cancelMode);
            mActionMode = startActionMode( mAcationModeGenerator );

            Vibrator v = (Vibrator) getSystemService( VIBRATOR_SERVICE );
            v.vibrate(50);
        }

        // The listener is set again on every selection, each time replacing the one before with
        // identical behaviour.
        mAcationModeGenerator.setOnActionModeInteractionListener( new ActionModesGenerator.ActionModeInteractionListener() {
            @Override
            public void onActionModeDestroyedListener() {
                isInActionMode = false;
                mActionMode = null;
                Log.d( "MsgCompose", "onActionModeDestroyed" );
            }

            @Override
            public void onActionModeClickedListener(MenuItem item) {
                Log.d( "MsgCompose", "onActionModeClickedListener" );
                switch ( item.getItemId() ) {
                    case DONE_ACTION: {
                        Log.d( "MsgCompose", "Done clicked" );
                        // Sizes are added as long bytes. With remainingSize 5,000,000 and files of
                        // 3,000,000 and 2,500,000, the total of 5,500,000 is over the limit, so
                        // the toast shows and the mode and selection stay as they are.
                        long total = 0;
                        for( FileVO file: selectedFiles  ) {
                            total += file.getSize();
                        }

                        if( total > remainingSize ) {
                            showToastLong("File size limit reached. Selected attachments exceeding 7 MB.");
                            return;
                        }

                        // Must run before selectedFiles.clear(), because it passes
                        // getSelectedFiles() to the compose fragment.
                        returnSelectedAttachments();

                        mActionMode.finish();
                        isInActionMode = false;
                        selectedFiles.clear();
                        break;
                    }
                    case CANCEL_ACTION: {
                        Log.d( "MsgCompose", "cancel clicked" );
                        mActionMode.finish();
                        isInActionMode = false;
                        selectedFiles.clear();
                        // Popping the back stack returns from the browser to the compose fragment
                        // when the browser was opened with a back stack entry.
                        getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
            }
        } );

        // The subtitle shows the total in megabytes with three decimals: 3,145,728 bytes gives
        // 3145728 / 1024 / 1024 = 3.0, shown as 3.000 MB.
        if( selectedFiles.size() > 0 ) {
            float total = 0.0f;
            for( FileVO file : selectedFiles) {
                total += file.getSize();
            }
            mActionMode.setTitle( selectedFiles.size()+" Files Selected." );
            float mbTotal = total / 1024.0f / 1024.0f;
            mActionMode.setSubtitle( String.format( "%2.3f", mbTotal ) +" MB");
        } else {
            // An empty selection, for example after unticking the last file, ends the action mode.
            mActionMode.finish();
            isInActionMode = false;
        }

    }

    /**
     * Removes the browser if it is visible, pops the back stack, then gives the compose fragment
     * found by tag the current selection as an array; without a compose fragment a toast is shown
     * instead.
     */
    protected void returnSelectedAttachments() {
        Log.d( "MsgCompose", "Returning files to fragment" );
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag( FILE_BROWSER_FRAGMENT );
        if( fileBrowserFragment != null && fileBrowserFragment.isVisible() ) {
            getSupportFragmentManager().beginTransaction().remove( fileBrowserFragment ).commit();
        }
        getSupportFragmentManager().popBackStack();
        ComposeMessageFragment fs = ( ComposeMessageFragment ) getSupportFragmentManager().findFragmentByTag( COMPOSE_MESSAGE_FRAGMENT );
        if ( fs != null ) {
            fs.setSelectedFilesAsAttachment( getSelectedFiles() );
            showToastShort( "Attachments set." );
        } else {
            showToastShort( "Not Available. Please try later." );
        }
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean val = true;
        // While the action mode is active, only the key-up of back goes to onBackPressed and
        // returns true; the key-down and all other keys take the default dispatch.
        if( ( isInActionMode ) && ( ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) ) ) {
            onBackPressed();
        } else {
            val = super.dispatchKeyEvent( event );
        }
        return val;
    }

    @Override
    public void onDirectorySelectedListener( FileVO fileVO ) {
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag( FILE_BROWSER_FRAGMENT );
        if( fileBrowserFragment != null && fileBrowserFragment.isVisible() ) {
            // The browser lists the chosen directory and receives the current selection along with
            // it.
            fileBrowserFragment.loadFilesFromDirectory( fileVO, getSelectedFiles() );
        } else {
            showToastShort( "Not Available. Please try later." );
        }
    }

    @Override
    public void onFileBrowserActionClicked( View v, long remainingSize ) {
        Bundle bndle = new Bundle();
        bndle.putLong("size", remainingSize );
        this.remainingSize = remainingSize;
        displayFileBrowserFragment( bndle, true );
    }

    private void displayFileBrowserFragment(Bundle preArgs, boolean addToBackStack) {
        if( findViewById( R.id.fragementContainer ) != null ) {
            setSupportProgressBarIndeterminateVisibility( false );
            FileBrowserFragment fileBrowserFragment = FileBrowserFragment.getInstance( stack++ );
            // The browser receives the current selection as JSON under files only when no
            // arguments are given; given arguments are used unchanged.
            if( preArgs == null ) {
                Bundle args = new Bundle();
                args.putString( "files", new Gson().toJson( getSelectedFiles() ) );
                fileBrowserFragment.setArguments( args );
            } else {
                fileBrowserFragment.setArguments( preArgs );
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if( addToBackStack ) {
                fragmentTransaction.replace(R.id.fragementContainer, fileBrowserFragment, FILE_BROWSER_FRAGMENT)
                        .addToBackStack(FILE_BROWSER_FRAGMENT)
                        .commit();
            } else {
                fragmentTransaction.replace(R.id.fragementContainer, fileBrowserFragment, FILE_BROWSER_FRAGMENT)
                        .commit();
            }
        }
    }

    /**
     * Copies the set into an array in the HashSet's iteration order, which is not the order of
     * selection.
     */
    private FileVO[] getSelectedFiles() {
        FileVO[] selFiles = new FileVO[ selectedFiles.size() ];
        int in = 0;
        for( FileVO file: selectedFiles ) {
            selFiles[ in++ ] = file;
            Log.d( "FundooSpaceRevised", "Selected file: "+ file.getName() );
        }
        return selFiles;
    }

    @Override
    public void onBackPressed() {
        try {
            FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag( FILE_BROWSER_FRAGMENT );
            ComposeMessageFragment composeMessageFragment = (ComposeMessageFragment) getSupportFragmentManager().findFragmentByTag( COMPOSE_MESSAGE_FRAGMENT );

            // File browser fragment is visible
            if( fileBrowserFragment != null && fileBrowserFragment.isVisible() ) {
                // Below the root, back moves the browser one directory up by loading a NAV_BACK
                // entry for the current parent URL, instead of leaving the fragment.
                if( (FileBrowserFragment.currentParentURL != null) && !FileBrowserFragment.currentParentURL.contentEquals( "/" ) ) {
                    FileVO nav = new FileVO( FileBrowserFragment.currentParentURL, MimeType.NAV_BACK, "Back" );
                    Log.d( "MsgCompose", "current parent: " + FileBrowserFragment.currentParentURL  );
                    fileBrowserFragment.loadFilesFromDirectory( nav, getSelectedFiles() );

                } else {
                    // At the root, any action mode and selection are dropped before the default
                    // back runs, so files picked in the browser are not kept.
                    if( isInActionMode ) {
                        // When in action mode, finish the action mode before calling super.
                        try {
                            if( mActionMode != null ) {
                                mActionMode.finish();
                                mActionMode = null;
                                selectedFiles.clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.onBackPressed();
                }
            // Compose message fragment is visible
            } else if( composeMessageFragment != null && composeMessageFragment.isVisible() ) {
                // checking if compose window is dirty
                if ( composeMessageFragment.isDirty() ) {
                    // The Yes button calls the superclass back directly, so this override and its
                    // dialog are not run again.
                    new AlertDialog.Builder(this)
                            .setTitle("Discard Message?")
                            .setMessage("Are you sure to discard this message?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MessageComposerActivity.super.onBackPressed();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    super.onBackPressed();
                }
            }
            // Neither fragment is visible
            else {
                // Neither fragment visible: the default back runs first, then a pending selection
                // with an open action mode prompts whether to attach it.
                super.onBackPressed();
                if( mActionMode != null && selectedFiles.size() > 0 ) {
                    new AlertDialog.Builder(this)
                            .setTitle("Select files?")
                            .setMessage("Do you want to add the selected files as attachment?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MessageComposerActivity.this.onBackPressed();
                                    returnSelectedAttachments();
                                    mActionMode.finish();
                                    mActionMode = null;
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActionMode.finish();
                                    mActionMode = null;
                                    selectedFiles.clear();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        } catch (Exception e) {
            // Any exception raised while handling back is printed and otherwise dropped.
            e.printStackTrace();
        }
    }
}
