/*
 * Lets the user choose the app's display language from a RadioGroup, then restarts the screen so
 * the choice takes effect. Two preference files hold the state. "position_radio_button" keeps one
 * true flag, keyed by the chosen language (plus the country for some entries), and that flag
 * decides which radio appears checked. "locale_country" keeps the language and country strings
 * that persistLocale writes. In onCreate the saved flags are copied onto the radios before the
 * group listener and the per-button click listeners are attached. Picking a new language saves and
 * applies the locale through the group listener, and the button's click listener then disables the
 * radios and schedules a restart.
 */
package com.valledex.musicplayer.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valledex.musicplayer.R;

import app.nativeads.AdManager;
import app.binding.ActivitySettingLanguageBinding;
import app.media.model.Event;
import theme.Language;
import theme.ThemeManager;
import app.ui.ViewKt;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Keeps only the view binding and a main-thread Handler as fields. Everything else that must
 * outlive the restart is stored in SharedPreferences, which the new instance reads again in
 * onCreate.
 */
public final class SettingLanguageActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any helper reads it. Every helper here dereferences it with no
     * null check, so calling them before onCreate would throw.
     */
    private ActivitySettingLanguageBinding binding;
    /**
     * Bound to the main Looper, so restartRunnable runs on the UI thread even though it is posted
     * with a delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One instance per activity, queued by restartForLocale. It hands this activity to
     * ThemeManager, which performs the restart.
     */
    private final Runnable restartRunnable = () -> ThemeManager.INSTANCE.restartActivity(SettingLanguageActivity.this);

    /**
     * Takes the activity as an explicit argument. Each per-language click action calls it with the
     * enclosing instance, so every language tap ends in restartForLocale.
     */
    public static final void refreshActivity(SettingLanguageActivity settingLanguageActivity) {
        settingLanguageActivity.restartForLocale();
    }

    /**
     * Wipes every flag in the radio-position file, not just the previous language. After
     * applyLocale writes its one new key, exactly one key is true. SharedPreferences.apply updates
     * the in-memory map at once and writes to disk later, so a getBoolean that follows already
     * sees the cleared state.
     */
    private final void clearRadioPositions() {
        SharedPreferences prefs = getSharedPreferences("position_radio_button", MODE_PRIVATE);
        // The string is only the message of the NullPointerException that Intrinsics throws when
        // the call returns null. It has no other effect.
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(POS…DIO_BUTTON, MODE_PRIVATE)");
        SharedPreferences.Editor editor = prefs.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
        editor.clear();
        editor.apply();
    }

    /**
     * Sets a single key to true and leaves any others as they are. Callers that need a single
     * selection must call clearRadioPositions first, as applyLocale does. The key has to be in the
     * same form that updateRadioChecks looks up, or no radio will reflect it.
     */
    private final void saveRadioPosition(String key) {
        SharedPreferences prefs = getSharedPreferences("position_radio_button", MODE_PRIVATE);
        // Same file name as clearRadioPositions and isRadioSaved. All three must agree, or writes
        // and reads would land in different files.
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(POS…DIO_BUTTON, MODE_PRIVATE)");
        SharedPreferences.Editor editor = prefs.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Sets each radio from its saved flag and opens the flag file once per button. The buttons
     * share one RadioGroup, so checking one unchecks the one checked before. If two flags were
     * ever true, the one later in this list would stay checked. When no flag matches, every button
     * stays unchecked and the group reports -1, which onCreate tests.
     */
    private final void updateRadioChecks() {
        // Most entries look up their flag under the Language code alone.
        binding.rbEnglish.setChecked(isRadioSaved(Language.ENGLISH.getLanguage()));
                binding.rbArabic.setChecked(isRadioSaved(Language.ARABIC.getLanguage()));
                binding.rbAzerbaijani.setChecked(isRadioSaved(Language.AZERBAIJANI.getLanguage()));
                binding.rbBasque.setChecked(isRadioSaved(Language.BASQUE.getLanguage()));
                // Both Chinese entries and Korean build the lookup key as language followed by
                // country. That is the same concatenation applyLocale passes to saveRadioPosition:
                // language "xx" with country "YY" gives the key "xxYY".
                binding.rbChineseSimplified.setChecked(isRadioSaved(Language.CHINESE_SIMPLIFIED.getLanguage() + Language.CHINESE_SIMPLIFIED.getCountry()));
                binding.rbChineseTraditional.setChecked(isRadioSaved(Language.CHINESE_TRADITIONAL.getLanguage() + Language.CHINESE_TRADITIONAL.getCountry()));
                binding.rbCroatian.setChecked(isRadioSaved(Language.CROATIAN.getLanguage()));
                binding.rbCzech.setChecked(isRadioSaved(Language.CZECH.getLanguage()));
                binding.rbDanish.setChecked(isRadioSaved(Language.DANISH.getLanguage()));
                binding.rbDutch.setChecked(isRadioSaved(Language.DUTCH.getLanguage()));
                binding.rbFinnish.setChecked(isRadioSaved(Language.FINNISH.getLanguage()));
                binding.rbFrench.setChecked(isRadioSaved(Language.FRENCH.getLanguage()));
                binding.rbGalicia.setChecked(isRadioSaved(Language.GALICIA.getLanguage()));
                binding.rbGerman.setChecked(isRadioSaved(Language.GERMAN.getLanguage()));
                binding.rbGreek.setChecked(isRadioSaved(Language.GREEK.getLanguage()));
                binding.rbHindi.setChecked(isRadioSaved(Language.HINDI.getLanguage()));
                binding.rbHungarian.setChecked(isRadioSaved(Language.HUNGARIAN.getLanguage()));
                binding.rbIndonesian.setChecked(isRadioSaved(Language.INDONESIAN.getLanguage()));
                binding.rbItalian.setChecked(isRadioSaved(Language.ITALIAN.getLanguage()));
                binding.rbJapanese.setChecked(isRadioSaved(Language.JAPANESE.getLanguage()));
                // Korean is the third and last entry here keyed by language plus country, and it
                // matches what the group listener writes for rbKorean.
                binding.rbKorean.setChecked(isRadioSaved(Language.KOREAN.getLanguage() + Language.KOREAN.getCountry()));
                binding.rbLithuanian.setChecked(isRadioSaved(Language.LITHUANIAN.getLanguage()));
                binding.rbMalay.setChecked(isRadioSaved(Language.MALAY.getLanguage()));
                binding.rbPersian.setChecked(isRadioSaved(Language.PERSIAN.getLanguage()));
                binding.rbPolish.setChecked(isRadioSaved(Language.POLISH.getLanguage()));
                binding.rbPortuguese.setChecked(isRadioSaved(Language.PORTUGUESE.getLanguage()));
                binding.rbRussian.setChecked(isRadioSaved(Language.RUSSIAN.getLanguage()));
                binding.rbSlovak.setChecked(isRadioSaved(Language.SLOVAK.getLanguage()));
                binding.rbSpanish.setChecked(isRadioSaved(Language.SPANISH.getLanguage()));
                binding.rbSwedish.setChecked(isRadioSaved(Language.SWEDISH.getLanguage()));
                binding.rbThai.setChecked(isRadioSaved(Language.THAI.getLanguage()));
                binding.rbTurkish.setChecked(isRadioSaved(Language.TURKISH.getLanguage()));
                binding.rbUkrainian.setChecked(isRadioSaved(Language.UKRAINIAN.getLanguage()));
                binding.rbVietnamese.setChecked(isRadioSaved(Language.VIETNAMESE.getLanguage()));
    }

    /**
     * RadioGroup calls this listener only when the checked id actually changes. Because onCreate
     * attaches it after updateRadioChecks, the setChecked calls that restore the saved state do
     * not save or apply a locale a second time.
     */
    private final void setupRadioListener() {
        // checkedId is the id of the newly checked radio. When the selection is cleared,
        // RadioGroup reports -1, which matches no case below.
        binding.languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // There is no default branch. An id outside these cases leaves both the flags and the
            // locale unchanged.
            switch (checkedId) {
                case R.id.rbArabic:
                    // Each case passes both the language and the country of its Language entry, so
                    // applyLocale builds the flag key and the Locale from the same pair.
                    applyLocale(Language.ARABIC.getLanguage(), Language.ARABIC.getCountry());
                    break;
                case R.id.rbAzerbaijani:
                    applyLocale(Language.AZERBAIJANI.getLanguage(), Language.AZERBAIJANI.getCountry());
                    break;
                case R.id.rbBasque:
                    applyLocale(Language.BASQUE.getLanguage(), Language.BASQUE.getCountry());
                    break;
                // The flag written here is language plus country, exactly the key
                // updateRadioChecks reads for rbChineseSimplified, so this radio shows as checked
                // after the restart.
                case R.id.rbChineseSimplified:
                    applyLocale(Language.CHINESE_SIMPLIFIED.getLanguage(), Language.CHINESE_SIMPLIFIED.getCountry());
                    break;
                case R.id.rbChineseTraditional:
                    applyLocale(Language.CHINESE_TRADITIONAL.getLanguage(), Language.CHINESE_TRADITIONAL.getCountry());
                    break;
                case R.id.rbCroatian:
                    applyLocale(Language.CROATIAN.getLanguage(), Language.CROATIAN.getCountry());
                    break;
                case R.id.rbCzech:
                    applyLocale(Language.CZECH.getLanguage(), Language.CZECH.getCountry());
                    break;
                case R.id.rbDanish:
                    applyLocale(Language.DANISH.getLanguage(), Language.DANISH.getCountry());
                    break;
                case R.id.rbDutch:
                    applyLocale(Language.DUTCH.getLanguage(), Language.DUTCH.getCountry());
                    break;
                // English sits at this point in the switch but first in updateRadioChecks and in
                // the click setup. Order does not matter in any of the three places, only that
                // each radio appears in all of them.
                case R.id.rbEnglish:
                    applyLocale(Language.ENGLISH.getLanguage(), Language.ENGLISH.getCountry());
                    break;
                case R.id.rbFinnish:
                    applyLocale(Language.FINNISH.getLanguage(), Language.FINNISH.getCountry());
                    break;
                case R.id.rbFrench:
                    applyLocale(Language.FRENCH.getLanguage(), Language.FRENCH.getCountry());
                    break;
                case R.id.rbGalicia:
                    applyLocale(Language.GALICIA.getLanguage(), Language.GALICIA.getCountry());
                    break;
                case R.id.rbGerman:
                    applyLocale(Language.GERMAN.getLanguage(), Language.GERMAN.getCountry());
                    break;
                case R.id.rbGreek:
                    applyLocale(Language.GREEK.getLanguage(), Language.GREEK.getCountry());
                    break;
                case R.id.rbHindi:
                    applyLocale(Language.HINDI.getLanguage(), Language.HINDI.getCountry());
                    break;
                case R.id.rbHungarian:
                    applyLocale(Language.HUNGARIAN.getLanguage(), Language.HUNGARIAN.getCountry());
                    break;
                case R.id.rbIndonesian:
                    applyLocale(Language.INDONESIAN.getLanguage(), Language.INDONESIAN.getCountry());
                    break;
                case R.id.rbItalian:
                    applyLocale(Language.ITALIAN.getLanguage(), Language.ITALIAN.getCountry());
                    break;
                case R.id.rbJapanese:
                    applyLocale(Language.JAPANESE.getLanguage(), Language.JAPANESE.getCountry());
                    break;
                // As with both Chinese entries, the key saved for Korean includes its country, and
                // that matches the lookup for rbKorean.
                case R.id.rbKorean:
                    applyLocale(Language.KOREAN.getLanguage(), Language.KOREAN.getCountry());
                    break;
                case R.id.rbLithuanian:
                    applyLocale(Language.LITHUANIAN.getLanguage(), Language.LITHUANIAN.getCountry());
                    break;
                case R.id.rbMalay:
                    applyLocale(Language.MALAY.getLanguage(), Language.MALAY.getCountry());
                    break;
                case R.id.rbPersian:
                    applyLocale(Language.PERSIAN.getLanguage(), Language.PERSIAN.getCountry());
                    break;
                case R.id.rbPolish:
                    applyLocale(Language.POLISH.getLanguage(), Language.POLISH.getCountry());
                    break;
                case R.id.rbPortuguese:
                    applyLocale(Language.PORTUGUESE.getLanguage(), Language.PORTUGUESE.getCountry());
                    break;
                case R.id.rbRussian:
                    applyLocale(Language.RUSSIAN.getLanguage(), Language.RUSSIAN.getCountry());
                    break;
                case R.id.rbSlovak:
                    applyLocale(Language.SLOVAK.getLanguage(), Language.SLOVAK.getCountry());
                    break;
                case R.id.rbSpanish:
                    applyLocale(Language.SPANISH.getLanguage(), Language.SPANISH.getCountry());
                    break;
                case R.id.rbSwedish:
                    applyLocale(Language.SWEDISH.getLanguage(), Language.SWEDISH.getCountry());
                    break;
                case R.id.rbThai:
                    applyLocale(Language.THAI.getLanguage(), Language.THAI.getCountry());
                    break;
                case R.id.rbTurkish:
                    applyLocale(Language.TURKISH.getLanguage(), Language.TURKISH.getCountry());
                    break;
                case R.id.rbUkrainian:
                    applyLocale(Language.UKRAINIAN.getLanguage(), Language.UKRAINIAN.getCountry());
                    break;
                case R.id.rbVietnamese:
                    applyLocale(Language.VIETNAMESE.getLanguage(), Language.VIETNAMESE.getCountry());
                    break;
            }
        });
    }

    /**
     * The order matters. The flag file is cleared before the new key is written, otherwise the
     * previous language's flag would stay true and updateRadioChecks could check the wrong radio.
     * The key is the plain concatenation of language and country. No restart happens here: the
     * click action on the same button does that.
     */
    private final void applyLocale(String language, String country) {
        clearRadioPositions();
        saveRadioPosition(language + country);
        persistLocale(language, country);
    }

    /**
     * Disables the radios first, so no further selection can rewrite the saved locale while the
     * restart is pending. It then posts the refresh event and queues the restart. Because the
     * buttons are disabled first, one tap normally leads to one queued restart.
     */
    private final void restartForLocale() {
        disableRadioButtons();
        // Sent through the default EventBus instance. Whatever reacts to this event name is
        // decided by the subscribers registered for it.
        EventBus.getDefault().post(new Event("event_refresh_activity"));
        // The restart waits 300 ms and then runs restartRunnable, and through it
        // ThemeManager.restartActivity, on the main thread.
        handler.postDelayed(restartRunnable, 300L);
    }

    /**
     * Gives each language radio a debounced click action that only restarts the activity and never
     * touches the locale. On a standard RadioButton the check change, and with it the group
     * listener, happens before the click is delivered, so the new locale is already saved when the
     * restart is queued. Tapping the radio that is already checked changes nothing in the group
     * but still triggers a restart.
     */
    private final void setupRadioClickListeners() {
        // Each local class is a zero-argument Kotlin function. super(0) declares its arity, and
        // invoke runs the refresh and returns Unit.INSTANCE, the value a Kotlin Unit-returning
        // function must return.
        final class EnglishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            EnglishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            /**
             * Refers to the enclosing activity, so each listener holds a reference to it for as
             * long as its button keeps the listener.
             */
            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton radioButton = binding.rbEnglish;
        // Throws a NullPointerException if the binding field is null. The text is only the
        // message.
        Intrinsics.checkNotNullExpressionValue(radioButton, "binding.rbEnglish");
        // The trailing 1 is the default-argument mask: the long argument falls back to the default
        // declared by setDebouncedClickListener instead of the 0L passed, and the final null is
        // the unused marker argument of that entry point.
        ViewKt.setDebouncedClickListener$default(radioButton, 0L, new EnglishClickAction(), 1, null);

        final class ArabicClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ArabicClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        // The remaining blocks repeat this pattern: a fresh local class for one button, a null
        // check on the bound view, then registration with the same mask.
        RadioButton arabicButton = binding.rbArabic;
        Intrinsics.checkNotNullExpressionValue(arabicButton, "binding.rbArabic");
        ViewKt.setDebouncedClickListener$default(arabicButton, 0L, new ArabicClickAction(), 1, null);

        final class AzerbaijaniClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            AzerbaijaniClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton azerbaijaniButton = binding.rbAzerbaijani;
        Intrinsics.checkNotNullExpressionValue(azerbaijaniButton, "binding.rbAzerbaijani");
        ViewKt.setDebouncedClickListener$default(azerbaijaniButton, 0L, new AzerbaijaniClickAction(), 1, null);

        final class BasqueClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            BasqueClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton basqueButton = binding.rbBasque;
        Intrinsics.checkNotNullExpressionValue(basqueButton, "binding.rbBasque");
        ViewKt.setDebouncedClickListener$default(basqueButton, 0L, new BasqueClickAction(), 1, null);

        final class ChineseSimplifiedClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ChineseSimplifiedClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        // This action does not need the country-qualified key. The restart path is the same for
        // every language, and the group listener has already written the key.
        RadioButton chineseSimplifiedButton = binding.rbChineseSimplified;
        Intrinsics.checkNotNullExpressionValue(chineseSimplifiedButton, "binding.rbChineseSimplified");
        ViewKt.setDebouncedClickListener$default(chineseSimplifiedButton, 0L, new ChineseSimplifiedClickAction(), 1, null);

        final class ChineseTraditionalClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ChineseTraditionalClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton chineseTraditionalButton = binding.rbChineseTraditional;
        Intrinsics.checkNotNullExpressionValue(chineseTraditionalButton, "binding.rbChineseTraditional");
        ViewKt.setDebouncedClickListener$default(chineseTraditionalButton, 0L, new ChineseTraditionalClickAction(), 1, null);

        final class CroatianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            CroatianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton croatianButton = binding.rbCroatian;
        Intrinsics.checkNotNullExpressionValue(croatianButton, "binding.rbCroatian");
        ViewKt.setDebouncedClickListener$default(croatianButton, 0L, new CroatianClickAction(), 1, null);

        final class CzechClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            CzechClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton czechButton = binding.rbCzech;
        Intrinsics.checkNotNullExpressionValue(czechButton, "binding.rbCzech");
        ViewKt.setDebouncedClickListener$default(czechButton, 0L, new CzechClickAction(), 1, null);

        final class DanishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            DanishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton danishButton = binding.rbDanish;
        Intrinsics.checkNotNullExpressionValue(danishButton, "binding.rbDanish");
        ViewKt.setDebouncedClickListener$default(danishButton, 0L, new DanishClickAction(), 1, null);

        final class DutchClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            DutchClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton dutchButton = binding.rbDutch;
        Intrinsics.checkNotNullExpressionValue(dutchButton, "binding.rbDutch");
        ViewKt.setDebouncedClickListener$default(dutchButton, 0L, new DutchClickAction(), 1, null);

        final class FinnishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            FinnishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton finnishButton = binding.rbFinnish;
        Intrinsics.checkNotNullExpressionValue(finnishButton, "binding.rbFinnish");
        ViewKt.setDebouncedClickListener$default(finnishButton, 0L, new FinnishClickAction(), 1, null);

        final class FrenchClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            FrenchClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton frenchButton = binding.rbFrench;
        Intrinsics.checkNotNullExpressionValue(frenchButton, "binding.rbFrench");
        ViewKt.setDebouncedClickListener$default(frenchButton, 0L, new FrenchClickAction(), 1, null);

        final class GalicianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            GalicianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton galiciaButton = binding.rbGalicia;
        Intrinsics.checkNotNullExpressionValue(galiciaButton, "binding.rbGalicia");
        ViewKt.setDebouncedClickListener$default(galiciaButton, 0L, new GalicianClickAction(), 1, null);

        final class GermanClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            GermanClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton germanButton = binding.rbGerman;
        Intrinsics.checkNotNullExpressionValue(germanButton, "binding.rbGerman");
        ViewKt.setDebouncedClickListener$default(germanButton, 0L, new GermanClickAction(), 1, null);

        final class GreekClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            GreekClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton greekButton = binding.rbGreek;
        Intrinsics.checkNotNullExpressionValue(greekButton, "binding.rbGreek");
        ViewKt.setDebouncedClickListener$default(greekButton, 0L, new GreekClickAction(), 1, null);

        final class HindiClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            HindiClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton hindiButton = binding.rbHindi;
        Intrinsics.checkNotNullExpressionValue(hindiButton, "binding.rbHindi");
        ViewKt.setDebouncedClickListener$default(hindiButton, 0L, new HindiClickAction(), 1, null);

        final class HungarianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            HungarianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton hungarianButton = binding.rbHungarian;
        Intrinsics.checkNotNullExpressionValue(hungarianButton, "binding.rbHungarian");
        ViewKt.setDebouncedClickListener$default(hungarianButton, 0L, new HungarianClickAction(), 1, null);

        final class IndonesianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            IndonesianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton indonesianButton = binding.rbIndonesian;
        Intrinsics.checkNotNullExpressionValue(indonesianButton, "binding.rbIndonesian");
        ViewKt.setDebouncedClickListener$default(indonesianButton, 0L, new IndonesianClickAction(), 1, null);

        final class ItalianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ItalianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton italianButton = binding.rbItalian;
        Intrinsics.checkNotNullExpressionValue(italianButton, "binding.rbItalian");
        ViewKt.setDebouncedClickListener$default(italianButton, 0L, new ItalianClickAction(), 1, null);

        final class JapaneseClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            JapaneseClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton japaneseButton = binding.rbJapanese;
        Intrinsics.checkNotNullExpressionValue(japaneseButton, "binding.rbJapanese");
        ViewKt.setDebouncedClickListener$default(japaneseButton, 0L, new JapaneseClickAction(), 1, null);

        final class KoreanClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            KoreanClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        // Korean's flag uses language plus country, but its click action is the same as every
        // other one, because only the group listener deals with keys.
        RadioButton koreanButton = binding.rbKorean;
        Intrinsics.checkNotNullExpressionValue(koreanButton, "binding.rbKorean");
        ViewKt.setDebouncedClickListener$default(koreanButton, 0L, new KoreanClickAction(), 1, null);

        final class LithuanianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            LithuanianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton lithuanianButton = binding.rbLithuanian;
        Intrinsics.checkNotNullExpressionValue(lithuanianButton, "binding.rbLithuanian");
        ViewKt.setDebouncedClickListener$default(lithuanianButton, 0L, new LithuanianClickAction(), 1, null);

        final class MalayClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            MalayClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton malayButton = binding.rbMalay;
        Intrinsics.checkNotNullExpressionValue(malayButton, "binding.rbMalay");
        ViewKt.setDebouncedClickListener$default(malayButton, 0L, new MalayClickAction(), 1, null);

        final class PersianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            PersianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton persianButton = binding.rbPersian;
        Intrinsics.checkNotNullExpressionValue(persianButton, "binding.rbPersian");
        ViewKt.setDebouncedClickListener$default(persianButton, 0L, new PersianClickAction(), 1, null);

        final class PolishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            PolishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton polishButton = binding.rbPolish;
        Intrinsics.checkNotNullExpressionValue(polishButton, "binding.rbPolish");
        ViewKt.setDebouncedClickListener$default(polishButton, 0L, new PolishClickAction(), 1, null);

        final class PortugueseClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            PortugueseClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton portugueseButton = binding.rbPortuguese;
        Intrinsics.checkNotNullExpressionValue(portugueseButton, "binding.rbPortuguese");
        ViewKt.setDebouncedClickListener$default(portugueseButton, 0L, new PortugueseClickAction(), 1, null);

        final class RussianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            RussianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton russianButton = binding.rbRussian;
        Intrinsics.checkNotNullExpressionValue(russianButton, "binding.rbRussian");
        ViewKt.setDebouncedClickListener$default(russianButton, 0L, new RussianClickAction(), 1, null);

        final class SlovakClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            SlovakClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton slovakButton = binding.rbSlovak;
        Intrinsics.checkNotNullExpressionValue(slovakButton, "binding.rbSlovak");
        ViewKt.setDebouncedClickListener$default(slovakButton, 0L, new SlovakClickAction(), 1, null);

        final class SpanishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            SpanishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton spanishButton = binding.rbSpanish;
        Intrinsics.checkNotNullExpressionValue(spanishButton, "binding.rbSpanish");
        ViewKt.setDebouncedClickListener$default(spanishButton, 0L, new SpanishClickAction(), 1, null);

        final class SwedishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            SwedishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton swedishButton = binding.rbSwedish;
        Intrinsics.checkNotNullExpressionValue(swedishButton, "binding.rbSwedish");
        ViewKt.setDebouncedClickListener$default(swedishButton, 0L, new SwedishClickAction(), 1, null);

        final class ThaiClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ThaiClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton thaiButton = binding.rbThai;
        Intrinsics.checkNotNullExpressionValue(thaiButton, "binding.rbThai");
        ViewKt.setDebouncedClickListener$default(thaiButton, 0L, new ThaiClickAction(), 1, null);

        final class TurkishClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            TurkishClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton turkishButton = binding.rbTurkish;
        Intrinsics.checkNotNullExpressionValue(turkishButton, "binding.rbTurkish");
        ViewKt.setDebouncedClickListener$default(turkishButton, 0L, new TurkishClickAction(), 1, null);

        final class UkrainianClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            UkrainianClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton ukrainianButton = binding.rbUkrainian;
        Intrinsics.checkNotNullExpressionValue(ukrainianButton, "binding.rbUkrainian");
        ViewKt.setDebouncedClickListener$default(ukrainianButton, 0L, new UkrainianClickAction(), 1, null);

        // Last action attached. The same 34 radios appear in updateRadioChecks, in the switch of
        // setupRadioListener and here. Adding a language needs an entry in all three places plus a
        // Language constant, or its radio would fail to restore, to apply a locale, or to restart.
        final class VietnameseClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
            VietnameseClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runRefresh();
                return Unit.INSTANCE;
            }

            public final void runRefresh() {
                refreshActivity(SettingLanguageActivity.this);
            }
        }
        RadioButton vietnameseButton = binding.rbVietnamese;
        Intrinsics.checkNotNullExpressionValue(vietnameseButton, "binding.rbVietnamese");
        ViewKt.setDebouncedClickListener$default(vietnameseButton, 0L, new VietnameseClickAction(), 1, null);
    }

    /**
     * A missing key reads as false. A language that was never saved, or whose flag
     * clearRadioPositions wiped, leaves its radio unchecked.
     */
    private final boolean isRadioSaved(String key) {
        SharedPreferences prefs = getSharedPreferences("position_radio_button", MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(POS…DIO_BUTTON, MODE_PRIVATE)");
        return prefs.getBoolean(key, false);
    }

    /**
     * Back does not finish at once. finish() is deferred to the ad callback, so the screen closes
     * only when AdManager calls onAdClosed. The toolbar's up arrow is routed here as well.
     */
    @Override
    public void onBackPressed() {
        AdManager.Companion.getInstance().showAd(this, new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                SettingLanguageActivity.this.finish();
            }
        });
    }

    /**
     * ThemeManager.applyTheme runs before super.onCreate and before the layout is inflated, so
     * whatever it sets on the activity is in place when the views are created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        ThemeManager.INSTANCE.applyTheme(this);
        super.onCreate(bundle);
        // The binding must exist before the toolbar, the radio restore and the listener setup
        // below, since all of them read it.
        binding = ActivitySettingLanguageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolBarLanguageSetting);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, and the up arrow is enabled only when it does not.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Restores the checked radio from the saved flags, before any listener is attached.
        updateRadioChecks();
        // Nothing saved yet: mark the language currently in use
        if (binding.languageGroup.getCheckedRadioButtonId() == -1) {
            // Uses ThemeManager's current language string directly as the key. A radio gets
            // checked only if that string equals one of the keys updateRadioChecks reads;
            // otherwise the group stays at -1. clearRadioPositions is not called on this path.
            saveRadioPosition(ThemeManager.INSTANCE.getLanguage(SettingLanguageActivity.this));
            // A second pass shows the flag just saved. It still runs before setupRadioListener, so
            // this check does not reach applyLocale.
            updateRadioChecks();
        }
        // Listeners are attached only after every setChecked call made while restoring state, so
        // the restore never counts as a user choice.
        setupRadioListener();
        setupRadioClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. It takes the same
        // ad-then-finish path as the back key, and the super call still runs afterwards with its
        // result returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Applies the locale in three places: as the process-wide Java default, on the base context's
     * resources through a new Configuration, and in the "locale_country" file as separate language
     * and country strings. Views that are already inflated keep their current text. The restart
     * queued by the click action rebuilds them.
     */
    private final void persistLocale(String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        // A new Configuration starts with default fields. Only the locale is set here before it is
        // passed to updateConfiguration, together with the current display metrics.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        // A separate file from the radio flags, holding the raw language and country under their
        // own keys rather than their concatenation.
        SharedPreferences.Editor edit = getSharedPreferences("locale_country", MODE_PRIVATE).edit();
        Intrinsics.checkNotNullExpressionValue(edit, "getSharedPreferences(LOC…TRY, MODE_PRIVATE).edit()");
        edit.putString("language", language);
        edit.putString("country", country);
        // apply() writes to disk in the background, but reads in this process see the new values
        // immediately.
        edit.apply();
    }

    /**
     * Walks the group's direct children and disables each one, including any child that is not a
     * radio. Nothing here enables them again; the restart that follows creates a new screen with
     * fresh views.
     */
    private final void disableRadioButtons() {
        for (int i = 0; i < binding.languageGroup.getChildCount(); i++) {
            binding.languageGroup.getChildAt(i).setEnabled(false);
        }
    }
}
