/*
 * Screen for writing a tweet or a reply and handing it to PostTweetService. Static helpers pack
 * arguments into an Intent, onCreate picks the theme and posting accounts and binds views, and
 * parseIntent fills in reply context, initial or shared text, a shared image or a stored draft.
 * Each edit or cursor move runs EntityFilter, which finds the mention or hashtag under the cursor
 * and shows a suggestion strip; choosing an item rewrites that token. Attachments are file paths
 * in mAttachments, a list shared with AttachmentAdapter, and every change goes through
 * notifyDataSetChanged so the length counter is recomputed. onStop stores non-empty text as a
 * draft unless mDiscardDraft is set; otherwise, when finishing without sending, it deletes the
 * attachment files.
 */
package it.tallarel.android.fenix.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twitter.Extractor;
import com.twitter.Regex;
import com.twitter.Validator;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Draft;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.service.PostTweetService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.dialog.DraftsDialog;
import it.tallarel.android.fenix.ui.dialog.MultipleAccountChooserDialog;
import it.tallarel.android.fenix.ui.dialog.SearchUserDialog;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.ui.widget.PositionableEditText;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;
import it.tallarel.android.fenix.ui.widget.RoundedImageView;
import it.tallarel.android.fenix.util.AttachmentManager;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import pl.droidsonroids.gif.GifImageView;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;

public class ComposeActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DraftsDialog.OnDraftSelectedListener,
        MultipleAccountChooserDialog.OnAccountsSelectedListener,
        SearchUserDialog.OnUserSelectedListener{
    private static final String TAG = Lumber.makeLogTag(ComposeActivity.class);

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * ACTION_EDIT_ATTACHMENT is also handed to AttachmentActivity.start.
     */
    public static final int ACTION_TAKE_PHOTO = 0;
    public static final int ACTION_IMPORT_PHOTO = 1;
    public static final int ACTION_EDIT_ATTACHMENT = 2;
    public static final int ACTION_SEARCH_GIF = 3;

    /**
     * Intent extra keys written by the static helpers below and read in onCreate and parseIntent.
     */
    private static final String ARG_INITIAL_TEXT = "arg_initial_text";
    private static final String ARG_IN_REPLY_TO_ID = "in_reply_to_id";
    private static final String ARG_IN_REPLY_TO_SCREEN_NAMES = "in_reply_to_screen_names";
    private static final String ARG_IN_REPLY_TO_TEXT = "in_reply_to_text";
    private static final String ARG_ACCOUNT_ID = "arg_account_id";
    private static final String ARG_DRAFT_ID = "arg_draft_id";
    private static final String ARG_QUOTED_TWEET = "arg_quoted_tweet";

    /**
     * This tag lets onCreate find a DraftsDialog that survived recreation and hook its listener
     * back to the new activity.
     */
    private static final String DIALOG_DRAFT_TAG = "dialog_draft";

    private static final String DIALOG_SEARCH_USER = "dialog_search_user";

    /**
     * Limit from which the Validator's weighted tweet length is subtracted in getRemainingLength.
     */
    public static final int MAX_LENGHT = 140;
    /**
     * Deducted once when at least one attachment exists, however many there are. For example, a
     * 100-character text with two images leaves 140 - 100 - 24 = 16.
     */
    public static final int ATTACHMENT_RESERVED_CHARACTERS = 24;


    /**
     * No extras: the current account posts and the text starts empty.
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, ComposeActivity.class);
        context.startActivity(i);
    }

    public static void start(Activity context, String text) {
        Bundle args = BundlePacker.get()
                .putString(ARG_INITIAL_TEXT, text)
                .pack();
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        context.startActivity(i);
    }


    public static void reply(Activity context, String toUserScreenName) {
        context.startActivity(buildReplyIntent(context, toUserScreenName));
    }

    /**
     * With a positive id that differs from the current account, onCreate posts from that account
     * instead.
     */
    public static Intent buildNewTweetIntent(Context context, long accountId) {
        Bundle args = BundlePacker.get()
                .putLong(ARG_ACCOUNT_ID, accountId)
                .pack();
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        return i;
    }

    public static Intent buildReplyIntent(Context context, String toUserScreenName) {
        Bundle args = BundlePacker.get()
                .putStringList(ARG_IN_REPLY_TO_SCREEN_NAMES, new String[]{toUserScreenName})
                .pack();
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        return i;
    }

    /**
     * The LinkedHashSet keeps first-seen order and drops duplicates: the author first, then
     * getRetweetUsername for a retweet, then each mentioned user. For example, a tweet by alice
     * that mentions bob and alice yields [alice, bob]. parseIntent skips the posting account's own
     * name, and the first entry feeds the reply banner.
     */
    public static Intent buildReplyIntent(Context context, Tweet inReplyTo) {
        Set<String> replyScreenNames = new LinkedHashSet<>();
        replyScreenNames.add(inReplyTo.getUser().getScreenName());
        if (inReplyTo.isRetweet()) {
            replyScreenNames.add(inReplyTo.getRetweetUsername());
        }
        for (TweetEntity e : inReplyTo.getTweetEntities()) {
            if (e.getType() == TweetEntity.Type.USER_MENTION) {
                replyScreenNames.add(e.getUserScreenName());
            }
        }
        Bundle args = BundlePacker.get()
                .putLong(ARG_IN_REPLY_TO_ID, inReplyTo.getId())
                .putString(ARG_IN_REPLY_TO_TEXT, inReplyTo.getText())
                .putStringList(ARG_IN_REPLY_TO_SCREEN_NAMES, replyScreenNames.toArray(new String[0]))
                .pack();
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        return i;
    }

    /**
     * Used to reopen a stored draft. parseIntent loads it by id, removes it from the store and
     * fills the composer with it.
     */
    public static Intent buildRetryIntent(Context context, long accountId, long draftId) {
        Bundle args = BundlePacker.get()
                .putLong(ARG_ACCOUNT_ID, accountId)
                .putLong(ARG_DRAFT_ID, draftId)
                .pack();
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        return i;
    }

    public static void start(Activity context, Tweet inReplyTo) {
        context.startActivity(buildReplyIntent(context, inReplyTo));
    }

    /**
     * Chooses the initial text from the quote-format preference: "VIA", "QUOTE" and "EMBED" each
     * have their own form, and any other value uses the quote_rt resource. Only EMBED stores the
     * Tweet itself, which makes onCreate show QuotedTweetView, and its text is just a space
     * followed by the tweet link.
     */
    public static void quote(Activity context, Tweet quote) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String quoteFormat = prefs.getString(context.getString(R.string.pref_key_quote_format),
                context.getString(R.string.pref_default_quote_format));

        String text = quote.getText();
        String userName = quote.getUser().getScreenName();

        String quoteText;
        // A plain Bundle is used because the quoted tweet is added only in the EMBED branch.
        Bundle args = new Bundle();
        if ("VIA".equals(quoteFormat)) {
            quoteText = context.getString(R.string.quote_via_user, text, userName);
        } else if ("QUOTE".equals(quoteFormat)) {
            quoteText = context.getString(R.string.quote_regular, userName, text);
        } else if ("EMBED".equals(quoteFormat)) {
            quoteText = " " + Util.getTweetLink(quote);
            args.putParcelable(ARG_QUOTED_TWEET, quote);
        } else {
            quoteText = context.getString(R.string.quote_rt, userName, text);
        }

        args.putString(ARG_INITIAL_TEXT, quoteText);
        Intent i = new Intent(context, ComposeActivity.class);
        i.putExtras(args);
        context.startActivity(i);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    /**
     * The fields below are assigned by ComposeActivity$$ViewInjector during ButterKnife.inject.
     * They stay null if onCreate finishes early because no account is found.
     */
    @InjectView(R.id.compose_current_user_avatar_container)
    RelativeLayout mCurrentUserAvatarContainer;
    @InjectView(R.id.tweet_text_container)
    View mTweetTextContainer;
    @InjectView(R.id.tweet_text)
    PositionableEditText mTweetText;
    @InjectView(R.id.tweet_length)
    TextView mLengthView;
    @InjectView(R.id.twitlonger)
    View mTwitlongerView;
    @InjectView(R.id.attach_location)
    ImageButton mAttachLocationButton;
    @InjectView(R.id.tweet_in_reply_to_user)
    TextView mInReplyToUserView;
    @InjectView(R.id.tweet_in_reply_to_text)
    ClickableTextView mInReplyToTextView;
    @InjectView(R.id.users_suggestions_container)
    HListView mUserSuggestionsList;
    @InjectView(R.id.hashtag_suggestions_container)
    HListView mHashtagSuggestionsList;
    @InjectView(R.id.send_button)
    ImageButton mSendButton;
    @InjectView(R.id.show_drafts)
    ImageButton mDraftsButton;
    @InjectView(R.id.quoted_tweet)
    QuotedTweetView mQuotedTweetView;
    @InjectView(R.id.attachments_list)
    RecyclerView attachmentsListView;
    @InjectView(R.id.search_gif_container)
    ViewAnimator searchGifContainer;
    @InjectView(R.id.attach_image)
    ImageButton attachImageButton;
    @InjectView(R.id.search_gif)
    ImageButton searchGifButton;

    /**
     * Built in onCreate, connected only when retrieveLocation asks for a location, and
     * disconnected in every onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Non-null means send attaches this position. retrieveLocation uses it as a toggle, clearing
     * it on the next tap.
     */
    private Location mCurrentLocation = null;
    /**
     * -1 means not a reply; the code tests > 0 before treating a value as a status id.
     */
    private long mInReplyToStatusId = -1L;
    private EntityFilter mEntityFilter;

    private HashtagSuggestionAdapter mHashtagSuggestionAdapter;
    private UserSuggestionAdapter mUserSuggestionAdapter;
    private String mInReplyToStatusText;
    private String mInReplyToUserScreenName;

    private int mValidColor;
    private int mInvalidColor;

    private int mAccountViewSize;
    private int mAccountViewLeftMargin;
    private int mAccountViewPadding;
    private AttachmentManager mAttachmentManager;
    private File mTempAttachmentFile;
    /**
     * True from processAttachment until AttachmentManager calls back. It is saved with the temp
     * photo path so a recreated activity processes that photo again.
     */
    private boolean mPendindAttachment = false;
    private UserExtractor mUserExtractor = new UserExtractor();
    private HashtagExtractor mHashtagExtractor = new HashtagExtractor();
    /**
     * When true, onStop saves no draft. send, cancel and the camera and gallery launches set it;
     * onCreate and a RESULT_OK in onActivityResult clear it.
     */
    private boolean mDiscardDraft = false;
    /**
     * Set only by send. It stops onStop from deleting attachment files that the posting service
     * still has to read.
     */
    private boolean mSending = false;
    private Validator mTweetValidator;
    /**
     * Set by updateLengthView when the count goes negative; send then uses postTwitLonger instead
     * of a StatusUpdate.
     */
    private boolean mIsLongTweet = false;
    /**
     * Absolute file paths, changed in place. AttachmentAdapter and buildDraft hold this same list
     * object, and the first entry's ".gif" suffix switches the attach buttons into single-gif
     * mode.
     */
    private final ArrayList<String> mAttachments = Lists.emptyList();
    /**
     * Accounts the post goes out from. onCreate seeds it with one account, and onAccountsSelected
     * falls back to the current account rather than leaving it empty.
     */
    private List<Account> mTweetingAccounts;
    private AttachmentAdapter attachmentAdapter;

    /**
     * Runs after the translucent theme is applied and gives the window a semi-transparent black
     * background.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
    }

    /**
     * The theme must be set before super.onCreate and setContentView to take effect. The
     * preference string is parsed as an int: 1 selects dark, 2 black, any other number light, and
     * a non-numeric value throws NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = Integer.parseInt(prefs.getString(getString(R.string.pref_key_theme),
                getString(R.string.pref_default_theme)));
        if (theme == 1) {
            setTheme(R.style.Theme_Dark_Translucent);
        } else if (theme == 2) {
            setTheme(R.style.Theme_Black_Translucent);
        } else {
            setTheme(R.style.Theme_Light_Translucent);
        }
        super.onCreate(savedInstanceState);

        // Pixel sizes for the stacked avatar views built in refreshAccountsView.
        mAccountViewSize = (int) Util.dpToPixel(this, 36);
        mAccountViewLeftMargin = (int) Util.dpToPixel(this, 16);
        mAccountViewPadding = (int) Util.dpToPixel(this, 6);

        mTweetingAccounts = new ArrayList<>();
        Account currentAccount = DataStore.get().getCurrentAccount();
        mTweetingAccounts.add(currentAccount);

        mAttachmentManager = new AttachmentManager(this);

        long switchToAccount = -1;
        Intent intent = getIntent();
        if (intent.hasExtra(ARG_ACCOUNT_ID)) {
            switchToAccount = intent.getLongExtra(ARG_ACCOUNT_ID, -1L);
        }

        // Swaps in the requested account only when the id is positive and differs from the current
        // one; otherwise the current account is kept.
        if (switchToAccount > 0 && switchToAccount != currentAccount.getId()) {
            mTweetingAccounts.clear();
            currentAccount = DataStore.get().getAccount(switchToAccount);
            mTweetingAccounts.add(currentAccount);
        }

        if (getIntent().hasExtra("extra_cancel_notification")) {
            int notification = getIntent().getIntExtra("extra_cancel_notification", -1);
            NotificationManager.clear(this, notification, currentAccount);
        }

        mValidColor = getResources().getColor(Util.getThemeResourceId(this, R.attr.tweetForegroundColor));
        mInvalidColor = getResources().getColor(Util.getThemeResourceId(this, R.attr.clickableTextColor));
        // Without an account the screen closes, and none of the view setup below runs.
        if (currentAccount == null) {
            finish();
        } else {
            mEntityFilter = new EntityFilter();
            setContentView(R.layout.activity_compose);
            ButterKnife.inject(this);

            // With more than one stored account, tapping the avatars opens a chooser that reports
            // back through onAccountsSelected.
            if (DataStore.get().getAccounts().size() > 1) {
                mCurrentUserAvatarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultipleAccountChooserDialog.show(mTweetingAccounts, getSupportFragmentManager());
                    }
                });
            } else {
                mCurrentUserAvatarContainer.setClickable(false);
            }

            mTweetValidator = new Validator();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // The observer runs on each notifyDataSetChanged. It recomputes the length because
            // attachments reserve characters, scrolls to the newest item and hides the strip when
            // the list is empty.
            attachmentAdapter = new AttachmentAdapter(this, mAttachments, mRemoveAttachmentListener);
            attachmentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateLengthView();
                    attachmentsListView.scrollToPosition(mAttachments.size() - 1);
                    attachmentsListView.setVisibility(mAttachments.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });

            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            attachmentsListView.setLayoutManager(llm);
            attachmentsListView.setAdapter(attachmentAdapter);

            mHashtagSuggestionAdapter = new HashtagSuggestionAdapter(this);
            mHashtagSuggestionsList.setAdapter(mHashtagSuggestionAdapter);

            mUserSuggestionAdapter = new UserSuggestionAdapter(this);
            // The footer is added before setAdapter, so its position equals the adapter's count;
            // the click handler below relies on this to tell the footer apart from suggestions.
            mUserSuggestionsList.addFooterView(getLayoutInflater()
                    .inflate(R.layout.footer_search_user, mUserSuggestionsList, false));
            mUserSuggestionsList.setAdapter(mUserSuggestionAdapter);

            mUserSuggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer was tapped: the search dialog is seeded with the mention under
                    // the cursor when one is found, and its choice comes back through
                    // onUserSelected.
                    if (position == mUserSuggestionAdapter.getCount()) {
                        int cursorPosition = mTweetText.getSelectionStart();
                        Extractor.Entity user = mUserExtractor.extract(mTweetText.getText().toString(), cursorPosition);
                        SearchUserDialog f;
                        if (user != null) {
                            f = SearchUserDialog.newInstance(user.getValue());
                        } else {
                            f = new SearchUserDialog();
                        }
                        f.setOnUserSelectedListener(ComposeActivity.this);
                        f.show(getSupportFragmentManager(), null);
                    } else {
                        insertUserSuggestion(mUserSuggestionAdapter.getItem(position));
                    }
                    mUserSuggestionsList.setVisibility(View.GONE);
                }
            });

            mHashtagSuggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Replaces the text from just after the last '#' before the cursor up to the
                    // next space, or up to the cursor if there is none, with the suggestion plus a
                    // space. For example, "hi #and more" with the cursor at 7 gives start 4 and
                    // end 7, so "and" becomes "android ".
                    int cursorPosition = mTweetText.getSelectionStart();
                    String text = mTweetText.getText().toString();
                    int start = text.substring(0, cursorPosition).lastIndexOf("#");
                    if (start >= 0) {
                        start += 1;
                        int end = text.indexOf(' ', start);
                        if (end < 0) end = cursorPosition;

                        mTweetText.getText().delete(start, end);
                        mTweetText.getText().insert(start, mHashtagSuggestionAdapter.getItem(position) + " ");
                    }
                    mHashtagSuggestionsList.setVisibility(View.GONE);
                }
            });


            // Shared images are processed only on first creation. After recreation they come back
            // through the saved "current_attachment" list instead.
            parseIntent(savedInstanceState == null);

            int primaryColor = Prefs.get(this).getCurrentPrimaryColor();
            // Tints the edit text's background with the user's primary color.
            mTweetText.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            // Cursor moves alone re-run the filter, so the suggestions follow the token under the
            // caret.
            mTweetText.setOnSelectionChangedListener(new PositionableEditText.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int start, int end) {
                    mEntityFilter.filter(
                            mTweetText.getText().toString(),
                            start);
                }
            });
            mTweetText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateLengthView();
                    // After every edit the counter is refreshed and the suggestion search runs
                    // again at the new caret position.
                    mEntityFilter.filter(mTweetText.getText().toString(), mTweetText.getSelectionStart());
                }
            });
            // Opens the keyboard for any touch on the container; returning false lets the touch
            // continue to its normal handling.
            mTweetTextContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Util.showKeyboard(ComposeActivity.this, mTweetText);
                    return false;
                }
            });

            refreshAccountsView();

            updateLengthView();

            // Restores state in dependency order: a photo still being processed is reprocessed
            // from its temp file, then the saved attachment paths are re-added and the drafts
            // dialog listener is reattached.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("pending_photo")) {
                    mTempAttachmentFile = new File(savedInstanceState.getString("pending_photo"));
                    mPendindAttachment = savedInstanceState.getBoolean("pending_attachment");
                    if (mPendindAttachment) {
                        Uri uri = Uri.fromFile(mTempAttachmentFile);
                        processAttachment(uri, true);
                    }
                }

                if (savedInstanceState.containsKey("current_attachment")) {
                    List<String> savedAttachments = savedInstanceState.getStringArrayList("current_attachment");
                    if (savedAttachments != null) {
                        addAttachments(savedAttachments);
                    }
                }

                DraftsDialog d = (DraftsDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_DRAFT_TAG);
                if (d != null) {
                    d.setOnDraftSelectedListener(this);
                }
            }
            // Turns draft saving on for this instance.
            mDiscardDraft = false;

            // With the auto-location preference on, this starts the permission and location
            // request at open.
            if (prefs.getBoolean(getString(R.string.pref_key_add_location), false)) {
                attachLocation();
            }

            if (getIntent().hasExtra(ARG_QUOTED_TWEET)) {
                Tweet quotedTweet = getIntent().getParcelableExtra(ARG_QUOTED_TWEET);
                mQuotedTweetView.setVisibility(View.VISIBLE);
                mQuotedTweetView.init(quotedTweet);
            }
        }

    }

    /**
     * Rebuilds one avatar per posting account. Each is inserted at child index 0 with a left
     * margin of mAccountViewLeftMargin times its index, so three accounts sit at 0, 16 and 32 dp
     * and earlier accounts draw on top of later ones.
     */
    private void refreshAccountsView() {
        mCurrentUserAvatarContainer.removeAllViews();

        int borderColor = getResources()
                .getColor(Util.getThemeResourceId(this, R.attr.mainBackground));
        for (int i = 0; i < mTweetingAccounts.size(); i++) {
            Account account = mTweetingAccounts.get(i);
            RoundedImageView imageView = new RoundedImageView(this, borderColor);
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(mAccountViewSize, mAccountViewSize);
            pp.leftMargin = mAccountViewLeftMargin * i;
            imageView.setPadding(mAccountViewPadding, mAccountViewPadding,
                    mAccountViewPadding, mAccountViewPadding);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setCropToPadding(true);
            }
            mCurrentUserAvatarContainer.addView(imageView, 0, pp);

            ImageLoader.getInstance().displayImage(account.getProfileImageUrl(),
                    imageView, ImageUtil.getAvatarOptions());
        }
    }

    private void insertUserSuggestion(SimpleUser selectedUser) {
        int cursorPosition = mTweetText.getSelectionStart();
        String text = mTweetText.getText().toString();
        int start = text.substring(0, cursorPosition).lastIndexOf("@");
        if (start >= 0) {
            start += 1;
            int end = text.indexOf(' ', start);
            if (end < 0) end = cursorPosition;

            mTweetText.getText().delete(start, end);
            mTweetText.getText().insert(start, selectedUser.getScreenName() + " ");
        }
    }

    /**
     * The temp photo path and the pending flag are saved together so onCreate can reprocess a
     * photo whose processing had not finished.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTempAttachmentFile != null) {
            outState.putString("pending_photo", mTempAttachmentFile.getPath());
            outState.putBoolean("pending_attachment", mPendindAttachment);
        }
        if  (!mAttachments.isEmpty()) {
            outState.putStringArrayList("current_attachment", mAttachments);
        }
    }

    /**
     * Later sources overwrite earlier ones. Reply mentions are appended first, then
     * ARG_INITIAL_TEXT and shared text replace the whole text with setText, and a draft is applied
     * last. Returns true when reply names, initial text or a send action supplied content.
     */
    private boolean parseIntent(boolean parseIntentImageAttachements) {
        boolean populated = false;
        String[] replyNames = getIntent().getStringArrayExtra(ARG_IN_REPLY_TO_SCREEN_NAMES);
        mInReplyToStatusId = getIntent().getLongExtra(ARG_IN_REPLY_TO_ID, -1);
        // The reply banner and text are shown only for a real status id. Names alone, as from
        // reply(Activity, String), just prefill mentions.
        if (mInReplyToStatusId > 0) {
            setReplyText(getIntent().getStringExtra(ARG_IN_REPLY_TO_TEXT));
            if (replyNames != null && replyNames.length > 0) {
                mInReplyToUserScreenName = replyNames[0];
                mInReplyToUserView.setText(getString(R.string.in_reply_to_user, mInReplyToUserScreenName));
            }
            mInReplyToUserView.setVisibility(View.VISIBLE);
        }
        if (replyNames != null) {
            String currrentAccountName = DataStore.get().getCurrentAccount().getScreenName();
            // Skips the current account's own name with a case-sensitive comparison, so replying
            // to oneself adds no self-mention.
            for (String screenName : replyNames) {
                if (!currrentAccountName.equals(screenName)) {
                    mTweetText.append("@" + screenName + " ");
                }
            }
            populated = true;
        }
        if (getIntent().hasExtra(ARG_INITIAL_TEXT)) {
            mTweetText.setText(getIntent().getStringExtra(ARG_INITIAL_TEXT));
            populated = true;
        }
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            String type = getIntent().getType();
            if ("text/plain".equals(type)) {
                String text = "";
                if (getIntent().hasExtra(Intent.EXTRA_SUBJECT)) {
                    text = getIntent().getStringExtra(Intent.EXTRA_SUBJECT) + " - ";
                }
                text += getIntent().getStringExtra(Intent.EXTRA_TEXT);
                mTweetText.setText(text);
            } else if (type != null && type.startsWith("image/") && parseIntentImageAttachements) {
                Uri imageUri = getIntent().getParcelableExtra (Intent.EXTRA_STREAM);
                processAttachment(imageUri, false);
            }
            populated = true;
        }
        // The draft is removed from the store before loading, so the copy onStop saves if the user
        // leaves again is the only one kept.
        if (getIntent().hasExtra(ARG_DRAFT_ID)) {
            long draftId = getIntent().getLongExtra(ARG_DRAFT_ID, -1);
            Draft draft = DataStore.get().drafts().get(draftId);
            if (draft != null) {
                DataStore.get().drafts().delete(draft, false);
                onDraftSelected(draft);
            }
        }
        return populated;
    }

    private void setReplyText(String replyText) {
        mInReplyToStatusText = replyText;
        Spannable clickableText = buildReplyClickableText(mInReplyToStatusText);
        mInReplyToTextView.setText(clickableText);
        mInReplyToTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps each hashtag in a HashtagSpan. The extractor's offsets are treated as counting a
     * surrogate pair once, so each low surrogate found before a hashtag start pushes later spans
     * one char right. For example, an emoji at index 0 followed by " #tag" reported at 2 gives
     * adjustDelta 1, so the span starts at char 3. Spans that would run past the end are skipped.
     */
    private Spannable buildReplyClickableText(String text) {
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        int replacementDelta = 0;
        int adjustDelta = 0;
        int adjustStart = 0;
        Extractor e = new Extractor();
        for (Extractor.Entity extractedHashtag : e.extractHashtagsWithIndices(text)) {
            // Shift indices because of UTF-16
            for (int i = adjustStart; i < extractedHashtag.getStart(); i++) {
                if (i < text.length() && Character.isLowSurrogate(text.charAt(i))) {
                    adjustDelta++;
                }
            }
            adjustStart = extractedHashtag.getStart();
            CharacterStyle span = new HashtagSpan(this, extractedHashtag.getValue(),
                    new HashtagSpan.OnHashtagClickListener() {
                        @Override
                        public void onHashtagClick(String hashtag) {
                            // Inserts "#tag " at the cursor, adding a leading space when the
                            // previous char is not one. For example, "hello" with the cursor at 5
                            // becomes "hello #tag ".
                            String insert = "#" + hashtag + " ";
                            int cursorPosition = mTweetText.getSelectionStart();
                            if (cursorPosition > 0 &&
                                    mTweetText.getText().toString().charAt(cursorPosition - 1) != ' ') {
                                insert = " " + insert;
                            }
                            mTweetText.getText().insert(cursorPosition, insert);
                        }
                    });
            int replacementStart = extractedHashtag.getStart() + replacementDelta + adjustDelta;
            int replacementEnd = extractedHashtag.getEnd() + replacementDelta + adjustDelta;
            if (replacementEnd <= s.length()) {
                s.setSpan(span, replacementStart, replacementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Captures everything needed to restore or repost the composer, including the reply status
     * text and screen name.
     */
    private Draft buildDraft() {
        Draft draft = new Draft();
        draft.setText(mTweetText.getText().toString());
        draft.setAttachments(mAttachments);
        draft.setInReplyToStatusId(mInReplyToStatusId);
        draft.setInReplyToStatusText(mInReplyToStatusText);
        draft.setInReplyToStatusScreenName(mInReplyToUserScreenName);
        return draft;
    }

    /**
     * The location client is disconnected first. A draft is saved only when not discarding, not
     * rotating and the text is non-empty. Otherwise, a finishing activity that is not sending
     * deletes its attachment files; this branch also runs on config changes, but isFinishing is
     * then false.
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
        if (!mDiscardDraft && !isChangingConfigurations()) {
            if (!mTweetText.getText().toString().isEmpty()) {
                DataStore.get().drafts().add(buildDraft());
                Toast.makeText(this, R.string.saved_as_draft, Toast.LENGTH_SHORT).show();
            }
        } else if (!mSending && isFinishing() && !mAttachments.isEmpty()) {
            for (String file : mAttachments) {
                new File(file).delete();
            }
        }
    }

    @OnClick(R.id.show_drafts)
    public void showDrafts() {
        DraftsDialog d = new DraftsDialog();
        d.setOnDraftSelectedListener(this);
        d.show(getSupportFragmentManager(), DIALOG_DRAFT_TAG);
    }

    /**
     * Inserts a '#' at the cursor; the text watcher then runs the hashtag search.
     */
    @OnClick(R.id.insert_hash_button)
    public void insertHash() {
        int cursorPosition = mTweetText.getSelectionStart();
        mTweetText.getText().insert(cursorPosition, "#");
    }

    @OnClick(R.id.insert_user_button)
    public void insertUser() {
        int cursorPosition = mTweetText.getSelectionStart();
        mTweetText.getText().insert(cursorPosition, "@");
    }

    /**
     * Does nothing once four attachments exist. The take-photo item is hidden when no app can
     * capture an image, and menu choices go to onMenuItemClick.
     */
    @OnClick(R.id.attach_image)
    public void attachImage(ImageButton b) {
        if (mAttachments.size() < 4) {
            PopupMenu popup = new PopupMenu(this, b);
            popup.inflate(R.menu.popup_attach_image);
            if (!Util.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                MenuItem item = popup.getMenu().findItem(R.id.action_take_photo);
                if (item != null) {
                    item.setVisible(false);
                }
            }

            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    /**
     * Asks for fine-location permission first; the answer arrives in onRequestPermissionsResult.
     */
    @OnClick(R.id.attach_location)
    public void attachLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
        } else {
            retrieveLocation();
        }
    }

    @OnClick(R.id.search_gif)
    public void searchGif() {
        startActivityForResult(new Intent(this, GifSearchActivity.class), ACTION_SEARCH_GIF);
    }

    /**
     * Only the first grant result is checked, since one permission was requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Notification.showAlert(this, "Cannot retrieve current location");
                } else {
                    retrieveLocation();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Acts as a toggle. With no location it connects the client, and onConnected then calls
     * updateLocation, or updates at once if already connected. With a location set it clears it
     * and restores the default icon.
     */
    private void retrieveLocation() {
        if (mCurrentLocation == null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                updateLocation();
            }
        } else {
            mCurrentLocation = null;
            mAttachLocationButton.setImageResource(Util.getThemeResourceId(this, R.attr.ic_action_location));
        }
    }

    /**
     * When offline, the activity stays open. A long tweet goes to postTwitLonger with text, reply
     * id and name but no location or attachment list; otherwise a StatusUpdate carries location
     * and reply id. Both flags are set before finish so onStop neither saves a draft nor deletes
     * files.
     */
    @OnClick(R.id.send_button)
    public void send() {
        if (!Util.isNetworkAvailable(this)) {
            Notification.showAlert(this, getString(R.string.you_are_offline));
        } else {
            Draft draft = buildDraft();
            if (mIsLongTweet) {
                PostTweetService.postTwitLonger(this, mTweetingAccounts, mTweetText.getText().toString(),
                        mInReplyToStatusId, mInReplyToUserScreenName, draft);
            } else {
                StatusUpdate s = new StatusUpdate(mTweetText.getText().toString());
                if (mCurrentLocation != null) {
                    s.setLocation(new GeoLocation(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude()));
                }
                if (mInReplyToStatusId > 0) {
                    s.setInReplyToStatusId(mInReplyToStatusId);
                }
                PostTweetService.post(this, mTweetingAccounts, s, mAttachments, draft);
            }
            mDiscardDraft = true;
            mSending = true;
            finish();
        }
    }

    /**
     * Works in two steps: with text present, the first tap clears the text and reply banner; a tap
     * on empty text closes the screen without saving a draft.
     */
    @OnClick(R.id.cancel_button)
    public void cancel() {
        if (!TextUtils.isEmpty(mTweetText.getText().toString())) {
            mTweetText.setText("");
            mInReplyToStatusId = -1;
            mInReplyToUserView.setVisibility(View.GONE);
            mInReplyToTextView.setVisibility(View.GONE);
        } else {
            mDiscardDraft = true;
            finish();
        }
    }

    /**
     * mDiscardDraft is set before the other app opens because onStop runs while it is in front;
     * without it a draft would be saved each time.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.action_take_photo:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                mTempAttachmentFile = getTempAttachmentFile();
                if (mTempAttachmentFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempAttachmentFile));
                    mDiscardDraft = true;
                    startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
                }
                break;
            case R.id.action_import_gallery:
                mDiscardDraft = true;
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(galleryIntent, ACTION_IMPORT_PHOTO);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Creates compose_cache under the external cache dir if needed and returns a timestamped path;
     * the file itself is created by the camera app that writes to it.
     */
    private File getTempAttachmentFile() {
        String timeStamp = String.valueOf(new Date().getTime());
        File dir = new File(getExternalCacheDir(), "compose_cache");
        dir.mkdirs();

        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Only RESULT_OK is handled; it re-enables draft saving. Camera photos come from
     * mTempAttachmentFile and may be deleted after processing, while gallery items are the user's
     * content and are kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            mDiscardDraft = false;

            switch (requestCode) {
                case ACTION_TAKE_PHOTO:
                    Uri uri = Uri.fromFile(mTempAttachmentFile);
                    processAttachment(uri, true);
                    break;
                case ACTION_IMPORT_PHOTO:
                    processAttachment(data.getData(), false);
                    break;
                case ACTION_EDIT_ATTACHMENT:
                    // The editor changes the file at the same path, so refreshing the adapter is
                    // enough. The lastModified signature in bintTo makes the image load again.
                    int action = data.getIntExtra("attachment_editor_action", -1);
                    if (action == AttachmentActivity.ACTION_MODIFIED) {
                        attachmentAdapter.notifyDataSetChanged();
                    }
                    break;
                case ACTION_SEARCH_GIF:
                    String url = data.getStringExtra("gif_url");
                    attachGif(url);

                    break;
            }
        }
    }

    /**
     * Shows the second child of searchGifContainer while downloading and returns to the first once
     * the file is added. The copy gets a ".gif" name because the adapter and
     * updateAttachmentsButtons detect gifs by that suffix.
     */
    private void attachGif(String url) {
        if (!TextUtils.isEmpty(url)) {
            searchGifContainer.setDisplayedChild(1);
            Glide.with(this)
                    .load(url)
                    .downloadOnly(new BaseTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            String timeStamp = String.valueOf(new Date().getTime());
                            File dir = new File(getExternalCacheDir(), "compose_cache");
                            dir.mkdirs();
                            File dst = new File(dir, "IMG_" + timeStamp + ".gif");

                            copyFile(resource, dst);
                            addAttachment(dst.getAbsolutePath());
                            searchGifContainer.setDisplayedChild(0);
                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            // Reports a fixed size so Glide can start the download; Glide waits
                            // for a size before loading.
                            cb.onSizeReady(1, 1);
                        }
                    });

        }
    }

    /**
     * Copies in 2048-byte chunks. I/O errors are only printed, and each stream is closed in
     * finally with close failures ignored.
     */
    private void copyFile(File src, File dst) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(src));
                outputStream = new BufferedOutputStream(new FileOutputStream(dst));

                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The list is updated before notifying so the observer counts the new entries.
     */
    private void addAttachments(List<String> paths) {
        mAttachments.addAll(paths);
        attachmentAdapter.notifyDataSetChanged();
        updateAttachmentsButtons();
    }

    private void addAttachment(String localPath) {
        mAttachments.add(localPath);
        attachmentAdapter.notifyDataSetChanged();
        updateAttachmentsButtons();
    }

    /**
     * The first entry decides the mode, because a gif can only be added to an empty list and
     * disables both buttons afterwards.
     */
    private void updateAttachmentsButtons() {
        if (mAttachments.isEmpty()) {
            // enable all buttons
            toggleButton(attachImageButton, true);
            toggleButton(searchGifButton, true);
        } else if (mAttachments.get(0).endsWith(".gif")) {
            // disable all buttons if current attachment is a gif
            toggleButton(attachImageButton, false);
            toggleButton(searchGifButton, false);
        } else {
            // if there is at least one attachment but is not a gif
            // disable gif search
            // disable attach img if there are already 4
            toggleButton(searchGifButton, false);
            if (mAttachments.size() == 4) {
                toggleButton(attachImageButton, false);
            } else {
                toggleButton(attachImageButton, true);
            }
        }
    }

    /**
     * Disabled buttons are drawn at 60% opacity.
     */
    private void toggleButton(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.6f);
    }

    /**
     * Marks processing as pending until AttachmentManager calls back. A null result adds nothing
     * but still clears the flag, and a failure shows a toast.
     */
    private void processAttachment(Uri src, boolean deleteOriginal) {
        mPendindAttachment = true;
        Lumber.LOGD(TAG, "Processing attachment = " + src);
        mAttachmentManager.process(this, src, deleteOriginal, new AttachmentManager.AttachmentListener() {
            @Override
            public void onAttachmentReady(File result) {
                if (result != null) {
                    Lumber.LOGD(TAG, "Attachment saved at = " + result.getAbsolutePath());
                    addAttachment(result.getAbsolutePath());
                }
                mPendindAttachment = false;
            }

            @Override
            public void onAttachmentFailed() {
                Toast.makeText(ComposeActivity.this, R.string.cannot_attach_image, Toast.LENGTH_SHORT).show();
                mPendindAttachment = false;
            }
        });
    }

    /**
     * Uses the library Validator's weighted length rather than String.length. For example, a
     * 20-char plain text leaves 120.
     */
    private int getRemainingLength() {
        return MAX_LENGHT - mTweetValidator.getTweetLength(mTweetText.getText().toString());
    }

    /**
     * Text whose validator length is 130, with one attachment, gives 10 - 24 = -14, so the post
     * becomes a long tweet and the extra view is shown. Send is disabled only at exactly 140,
     * which needs empty text and no attachments, so an empty text with an image can still be sent.
     */
    private void updateLengthView() {
        int count = getRemainingLength();
        if (!mAttachments.isEmpty()) {
            count -= ATTACHMENT_RESERVED_CHARACTERS;
        }
        mLengthView.setText(String.valueOf(count));

        if (count < 0) {
            mIsLongTweet = true;
            mLengthView.setTextColor(mInvalidColor);
            mTwitlongerView.setVisibility(View.VISIBLE);
        } else {
            mIsLongTweet = false;
            mTwitlongerView.setVisibility(View.GONE);

            mLengthView.setTextColor(mValidColor);
        }
        mSendButton.setEnabled(count != MAX_LENGHT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Menu.NONE is id 0; an item with that id is consumed without any action.
            case Menu.NONE: {
                handled = true;
            }
            break;
            default: {
                handled = super.onOptionsItemSelected(item);
            }
            break;
        }
        return handled;
    }

    /**
     * Reached after retrieveLocation called connect.
     */
    @Override
    public void onConnected(Bundle bundle) {
        updateLocation();
    }

    /**
     * The icon turns green before the fetch. getLastLocation can return null, and then the next
     * tap on the location button requests again instead of clearing.
     */
    private void updateLocation() {
        mAttachLocationButton.setImageResource(R.drawable.ic_action_location_green);
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Lumber.LOGD(TAG, "Connection to location manager failed " + connectionResult);
    }

    /**
     * The Filter base class runs performFiltering on a worker thread and publishResults on the UI
     * thread. filter(String) carries only the text, so the caret is passed in the mCurrentPosition
     * field. The entity found is kept in mExtractedEntity so publishResults can tell an empty
     * mention result from an empty hashtag result.
     */
    private class EntityFilter extends Filter {
        private int mCurrentPosition;
        private Extractor.Entity mExtractedEntity;
        private DataStore mDataStore = DataStore.get();

        public void filter(String text, int cursor) {
            mCurrentPosition = cursor;
            filter(text);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = null;

            // A mention under the cursor takes priority; hashtags are searched only when none is
            // found. A mention carrying a list slug sets neither branch, so the result is null and
            // both strips are hidden.
            Extractor.Entity user = mUserExtractor.extract(constraint.toString(), mCurrentPosition);
            Extractor.Entity hashtag = null;
            if (user == null) {
                hashtag = mHashtagExtractor.extract(constraint.toString(), mCurrentPosition);
            }
            if (user != null && user.getListSlug() == null) {
                List<SimpleUser> suggestions = mDataStore.getUserSuggestions(user.getValue());
                result = new FilterResults();
                result.values = suggestions;
                result.count = suggestions.size();

                mExtractedEntity = user;
            } else if (hashtag != null) {
                List<String> suggestions = mDataStore.getHashtagSuggestions(hashtag.getValue());
                result = new FilterResults();
                result.values = suggestions;
                result.count = suggestions.size();

                mExtractedEntity = hashtag;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty mention result still shows the user strip, now with only its search footer,
            // so the user can open SearchUserDialog. An empty hashtag result hides it. For
            // non-empty results, the type of the first element decides which strip appears.
            if (results == null) {
                mUserSuggestionsList.setVisibility(View.GONE);
                mHashtagSuggestionsList.setVisibility(View.GONE);
            } else {
                List values = (List) results.values;
                if (values.isEmpty()) {
                    if (mExtractedEntity.getType() == Extractor.Entity.Type.MENTION) {
                        mUserSuggestionAdapter.clear();
                        mUserSuggestionsList.setVisibility(View.VISIBLE);
                    } else {
                        mUserSuggestionsList.setVisibility(View.GONE);
                    }
                    mHashtagSuggestionsList.setVisibility(View.GONE);
                } else if (values.get(0) instanceof SimpleUser) {
                    mUserSuggestionsList.setVisibility(View.VISIBLE);
                    mHashtagSuggestionsList.setVisibility(View.GONE);
                    //noinspection unchecked
                    mUserSuggestionAdapter.setData((List<SimpleUser>) results.values);
                } else {
                    mUserSuggestionsList.setVisibility(View.GONE);
                    mHashtagSuggestionsList.setVisibility(View.VISIBLE);
                    //noinspection unchecked
                    mHashtagSuggestionAdapter.setData((List<String>) results.values);
                }
            }
        }
    }

    /**
     * The tag holds the path set in bintTo. The entry is removed from the shared list, its file is
     * deleted, and the strip and buttons are refreshed.
     */
    private View.OnClickListener mRemoveAttachmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = (String) v.getTag();
            mAttachments.remove(path);
            new File(path).delete();
            attachmentAdapter.notifyDataSetChanged();
            updateAttachmentsButtons();
        }
    };

    /**
     * The draft text replaces the current text, while its attachments are appended to any already
     * present. Reply state changes only when the draft is a reply.
     */
    @Override
    public void onDraftSelected(Draft draft) {
        mTweetText.setText(draft.getText());

        if (draft.getAttachments() != null && !draft.getAttachments().isEmpty()) {
            addAttachments(draft.getAttachments());
        }

        if (draft.getInReplyToStatusId() > 0) {
            mInReplyToStatusId = draft.getInReplyToStatusId();
            setReplyText(draft.getInReplyToStatusText());
            mInReplyToUserScreenName = draft.getInReplyToStatusScreenName();
            mInReplyToUserView.setText("In reply to @" + mInReplyToUserScreenName);
            mInReplyToUserView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty selection falls back to the current account so a post always has an account to go
     * out from.
     */
    @Override
    public void onAccountsSelected(List<Account> accounts) {
        mTweetingAccounts.clear();
        mTweetingAccounts.addAll(accounts);
        if (mTweetingAccounts.isEmpty()) {
            mTweetingAccounts.add(DataStore.get().getCurrentAccount());
        }
        refreshAccountsView();
    }

    /**
     * Starts with an empty list; EntityFilter.publishResults fills it with setData.
     */
    private static class UserSuggestionAdapter extends BindableListAdapter<SimpleUser> {
        private DisplayImageOptions mAvatarOptions = ImageUtil.getAvatarOptions();

        public UserSuggestionAdapter(Activity context) {
            super(context, R.layout.user_suggestion, new ArrayList<SimpleUser>());
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.user_suggestion, container, false);
        }

        @Override
        public void bindView(SimpleUser user, int position, View view) {
            TextView name = (TextView) view.findViewById(R.id.user_screen_name);
            name.setText("@" + user.getScreenName());

            ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
            ImageLoader.getInstance().displayImage(user.getProfileImageUrl(),
                    avatar, mAvatarOptions);
        }
    }

    private static class HashtagSuggestionAdapter extends BindableListAdapter<String> {
        public HashtagSuggestionAdapter(Activity context) {
            super(context, R.layout.list_item_simple, new ArrayList<String>());
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.list_item_simple, container, false);
        }

        @Override
        public void bindView(String tag, int position, View view) {
            ((TextView) view).setText("#" + tag);
        }
    }

    /**
     * The color is the user's primary color, or the theme's clickable color when that preference
     * is 0. updateDrawState sets only the color and does not call super, so the text gets no
     * underline.
     */
    private static class HashtagSpan extends ClickableSpan {
        private String hashtag;
        private OnHashtagClickListener listener;
        private int color;

        public HashtagSpan(Context context, String hashtag, OnHashtagClickListener listener) {
            this.hashtag = hashtag;
            this.listener = listener;
            this.color = Prefs.get(context).getCurrentPrimaryColor();
            if (color == 0) {
                color = context.getResources().getColor(
                        Util.getThemeResourceId(context, R.attr.clickableTextColor));
            }
        }

        @Override
        public void onClick(View view) {
            listener.onHashtagClick(hashtag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }

        public interface OnHashtagClickListener {
            void onHashtagClick(String hashtag);
        }
    }

    /**
     * Returns the hashtag whose match spans the cursor, both ends included. For example, in "#foo
     * bar" a cursor at 4, just after "foo", still matches. A plain scan for '#' or the fullwidth
     * '＃' skips the regex when neither appears. Matches starting after the cursor end the search,
     * and the Entity is built from capture group 3.
     */
    private static class HashtagExtractor extends Extractor {
        public Extractor.Entity extract(String text, int cursorPosition) {
            Extractor.Entity entity = null;
            if (text != null && !text.isEmpty()) {
                boolean found = false;
                for (char c : text.toCharArray()) {
                    if (c == '#' || c == '\uFF03') {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    Matcher matcher = Regex.VALID_HASHTAG.matcher(text);
                    while (matcher.find()) {
                        if (matcher.start() <= cursorPosition) {
                            if (matcher.start() <= cursorPosition && matcher.end() >= cursorPosition) {
                                String after = text.substring(matcher.end());

                                // check the text after the match to see if it is valid; this is because < and > don't get caught
                                if (!Regex.INVALID_HASHTAG_MATCH_END.matcher(after).find()) {
                                    return new Extractor.Entity(matcher, Extractor.Entity.Type.HASHTAG, 3);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            return entity;
        }
    }

    /**
     * Same cursor rule as HashtagExtractor, using '@' or fullwidth '＠'. With no group 4, the
     * Entity comes from group 3. With a list part, it spans from the char before group 3 to the
     * end of group 4 and carries group 4 as list slug, which makes EntityFilter offer no
     * suggestions.
     */
    private static class UserExtractor extends Extractor {
        public Extractor.Entity extract(String text, int cursorPosition) {
            Extractor.Entity entity = null;
            if (text != null && !text.isEmpty()) {
                boolean found = false;
                for (char c : text.toCharArray()) {
                    if (c == '@' || c == '\uFF20') {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    Matcher matcher = Regex.VALID_MENTION_OR_LIST.matcher(text);

                    while (matcher.find()) {
                        if (matcher.start() <= cursorPosition) {
                            if (matcher.start() <= cursorPosition && matcher.end() >= cursorPosition) {
                                String after = text.substring(matcher.end());

                                // check the text after the match to see if it is valid; this is because < and > don't get caught
                                if (!Regex.INVALID_MENTION_MATCH_END.matcher(after).find()) {
                                    if (matcher.group(4) == null) {
                                        return new Extractor.Entity(matcher, Extractor.Entity.Type.MENTION, 3);
                                    } else {
                                        return new Extractor.Entity(matcher.start(3) - 1,
                                                matcher.end(4), matcher.group(3), matcher.group(4), Entity.Type.MENTION);
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            return entity;
        }
    }

    /**
     * A user picked in the search dialog replaces the mention under the cursor, just as a strip
     * suggestion does.
     */
    @Override
    public void onUserSelected(SimpleUser user) {
        insertUserSuggestion(user);
    }

    /**
     * Reads the activity's mAttachments list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

        class AttachmentViewHolder extends RecyclerView.ViewHolder {
            private final GifImageView imageView;
            private final ImageButton removeButton;
            private final int placeholder;

            /**
             * A tap on the whole item goes to itemListener, and a tap on the remove button goes to
             * the activity's mRemoveAttachmentListener.
             */
            public AttachmentViewHolder(View itemView, View.OnClickListener removeListener) {
                super(itemView);
                itemView.setOnClickListener(itemListener);
                imageView = (GifImageView) itemView.findViewById(R.id.attachment_image);
                removeButton =  (ImageButton) itemView.findViewById(R.id.remove_attachment);
                removeButton.setOnClickListener(removeListener);
                placeholder = Util.getThemeResourceId(itemView.getContext(), R.attr.ic_action_picture);
            }

            /**
             * Gifs are decoded by Glide and then rewrapped from their raw bytes as a GifDrawable
             * for GifImageView. The placeholder is centered and the loaded image center-cropped.
             * Other images use the file's lastModified time as cache signature, so an edited file
             * at the same path loads again. Both tags hold the path for the click listeners.
             */
            public void bintTo(String attachmentUrl) {
                if (attachmentUrl.endsWith(".gif")) {
                    Glide.with(itemView.getContext())
                            .load("file://"+attachmentUrl)
                            .asGif()
                            .placeholder(placeholder)
                            .into(new ViewTarget<GifImageView, GifDrawable>(imageView) {
                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    view.setScaleType(ImageView.ScaleType.CENTER);
                                    view.setImageDrawable(placeholder);
                                }

                                @Override
                                public void onResourceReady(GifDrawable resource,
                                                                   GlideAnimation<? super GifDrawable> glideAnimation) {
                                    try {
                                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        view.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(resource.getData()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                } else {
                    Glide.with(itemView.getContext())
                            .load("file://"+attachmentUrl)
                            .signature(new StringSignature(String.valueOf(new File(attachmentUrl).lastModified())))
                            .placeholder(placeholder)
                            .into(imageView);
                }
                itemView.setTag(attachmentUrl);
                removeButton.setTag(attachmentUrl);
            }
        }

        private List<String> attachments;
        private View.OnClickListener removeListener;

        public AttachmentAdapter(Context context, List<String> attachments, View.OnClickListener l) {
            this.attachments = attachments;
            this.removeListener = l;
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_attachment_preview, viewGroup, false);
            return new AttachmentViewHolder(view, removeListener);
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder attachmentViewHolder, int i) {
            attachmentViewHolder.bintTo(attachments.get(i));
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }

        /**
         * Gifs cannot be edited. Other images open AttachmentActivity, and its result comes back
         * to onActivityResult as ACTION_EDIT_ATTACHMENT.
         */
        private View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                if (!url.endsWith(".gif")) {
                    AttachmentActivity.start(ComposeActivity.this, ACTION_EDIT_ATTACHMENT, url);
                }
            }
        };
    }
}
