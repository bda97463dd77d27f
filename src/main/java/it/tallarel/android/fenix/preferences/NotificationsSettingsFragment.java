/*
 * Builds a notification settings screen with one nested screen per stored account. Each nested
 * screen has checkboxes for which events notify and how, plus a sound picker. Every key is a
 * string resource formatted with the account id, so each account's settings are stored separately.
 * Tapping the sound entry records the account and starts the system ringtone picker, and
 * onActivityResult stores the picked sound for that account through Prefs and updates the entry's
 * summary.
 */
package it.tallarel.android.fenix.preferences;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;

import java.util.List;

public class NotificationsSettingsFragment extends BasePreferenceFragment {

    /**
     * Request code matched in onActivityResult; it is the only request this fragment starts.
     */
    private static final int PICK_SOUND = 0;

    /**
     * Records which account opened the sound picker, since the picker's result does not carry that
     * id; kept in the saved state, as the screen may be rebuilt while the picker is open. The value
     * -1 means no picker has been opened yet.
     */
    private long mPickSoundAccountId = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_notifications);
        if (savedInstanceState != null) {
            mPickSoundAccountId = savedInstanceState.getLong("pick_sound_account_id", -1L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("pick_sound_account_id", mPickSoundAccountId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The container comes from the XML loaded in onCreate, which has already run.
        PreferenceGroup notificationContainer = (PreferenceGroup) findPreference("pref_notification_container");
        List<Account> accounts = DataStore.get().getAccounts();
        // One nested screen per account, in the order DataStore returns them; with no accounts the
        // container stays empty.
        for (Account account : accounts) {
            initNotificationPreference(account, notificationContainer);
        }
    }

    private void initNotificationPreference(final Account account, PreferenceGroup container) {
        // Each group is added to its parent before it receives children, so every category is part
        // of the hierarchy when its checkboxes are added.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.setTitle("@" + account.getScreenName());

        container.addPreference(screen);

        PreferenceCategory notifications = new PreferenceCategory(getActivity());
        notifications.setTitle(R.string.notifications);
        screen.addPreference(notifications);

        CheckBoxPreference timeline = new CheckBoxPreference(getActivity());
        timeline.setTitle(R.string.timeline);
        // getString formats the key resource with the account id; CheckBoxPreference stores its
        // checked state under that key, so each account's checkbox holds its own value.
        timeline.setKey(getString(R.string.pref_key_notifications_timeline, account.getId()));
        notifications.addPreference(timeline);

        CheckBoxPreference mentions = new CheckBoxPreference(getActivity());
        mentions.setTitle(R.string.mentions);
        mentions.setKey(getString(R.string.pref_key_notifications_mentions, account.getId()));
        notifications.addPreference(mentions);

        CheckBoxPreference dm = new CheckBoxPreference(getActivity());
        dm.setTitle(R.string.direct_messages);
        dm.setKey(getString(R.string.pref_key_notifications_dm, account.getId()));
        notifications.addPreference(dm);

        CheckBoxPreference activity = new CheckBoxPreference(getActivity());
        activity.setTitle(R.string.activity);
        activity.setKey(getString(R.string.pref_key_notifications_activity, account.getId()));
        notifications.addPreference(activity);

        CheckBoxPreference favUsers = new CheckBoxPreference(getActivity());
        favUsers.setTitle(R.string.favorite_users);
        favUsers.setKey(getString(R.string.pref_key_notifications_fav_users, account.getId()));
        notifications.addPreference(favUsers);

        // Second category covers delivery: vibration, LED, sound and which sound to play.
        PreferenceCategory notificationType = new PreferenceCategory(getActivity());
        notificationType.setTitle(R.string.notifications_extras);
        screen.addPreference(notificationType);

        CheckBoxPreference vibrate = new CheckBoxPreference(getActivity());
        vibrate.setTitle(R.string.vibrate);
        vibrate.setKey(getString(R.string.pref_key_notifications_vibrate, account.getId()));
        notificationType.addPreference(vibrate);

        CheckBoxPreference led = new CheckBoxPreference(getActivity());
        led.setTitle(R.string.pulse_led);
        led.setKey(getString(R.string.pref_key_notifications_led, account.getId()));
        notificationType.addPreference(led);

        CheckBoxPreference sound = new CheckBoxPreference(getActivity());
        sound.setTitle(R.string.play_sound);
        sound.setKey(getString(R.string.pref_key_notifications_sound, account.getId()));
        notificationType.addPreference(sound);

        // Plain Preference with no stored value; the sound URI lives in Prefs, and this entry only
        // shows its title as the summary.
        Preference pickSound = new Preference(getActivity());
        pickSound.setTitle(R.string.notification_sound);
        pickSound.setKey(getString(R.string.pref_key_notifications_custom_sound, account.getId()));
        notificationType.addPreference(pickSound);

        Uri currentSound = Prefs.get(getActivity()).getNotificationSound(account.getId());
        // getRingtone returns null when the URI cannot be resolved, and the summary then stays
        // unset.
        Ringtone currentRingtone = RingtoneManager.getRingtone(getActivity(), currentSound);
        if (currentRingtone != null) {
            String title = currentRingtone.getTitle(getActivity());
            pickSound.setSummary(title);
        }

        pickSound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mPickSoundAccountId = account.getId();
                // Read again at click time so the picker preselects the stored sound, including
                // one picked earlier in this session.
                Uri currentSound = Prefs.get(getActivity()).getNotificationSound(account.getId());

                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Limits the picker to notification sounds and marks the stored one as the
                // existing choice.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                startActivityForResult(intent, PICK_SOUND);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_SOUND) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picked URI is null when the user chooses silence, and the stored sound is then
            // left unchanged.
            if (uri != null) {
                Prefs.get(getActivity()).setNotificationSound(mPickSoundAccountId, uri);
                String title = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());
                // The key is rebuilt from the saved account id, so the entry is found only if the
                // screens were rebuilt for the same accounts.
                findPreference(getString(R.string.pref_key_notifications_custom_sound, mPickSoundAccountId))
                        .setSummary(title);
            }
        }
    }
}
