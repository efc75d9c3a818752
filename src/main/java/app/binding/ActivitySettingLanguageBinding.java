/*
 * Binds the language settings screen. The layout is inflated or passed in, and bind looks up a
 * RadioGroup, thirty-four radio buttons, a ScrollView and a toolbar below the root, one after
 * another in a fixed order. The first absent view ends the sequence with a NullPointerException
 * carrying that view's resource name. A binding that is returned therefore has every public field
 * set to a found view. The root is reached through getRoot and each language button through its
 * own field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class ActivitySettingLanguageBinding {
  private final ConstraintLayout rootView;

  /**
   * This group is found under R.id.radioGroup, not under an id matching the field name, so an
   * absent group is reported as radioGroup in the error message.
   */
  public final RadioGroup languageGroup;

  /**
   * Each rb field is found by its own id among all views below the root, not inside languageGroup.
   * A button therefore binds wherever it sits beneath the root.
   */
  public final RadioButton rbArabic;

  public final RadioButton rbAzerbaijani;

  public final RadioButton rbBasque;

  public final RadioButton rbChineseSimplified;

  public final RadioButton rbChineseTraditional;

  public final RadioButton rbCroatian;

  public final RadioButton rbCzech;

  public final RadioButton rbDanish;

  public final RadioButton rbDutch;

  public final RadioButton rbEnglish;

  public final RadioButton rbFinnish;

  public final RadioButton rbFrench;

  public final RadioButton rbGalicia;

  public final RadioButton rbGerman;

  public final RadioButton rbGreek;

  public final RadioButton rbHindi;

  public final RadioButton rbHungarian;

  public final RadioButton rbIndonesian;

  public final RadioButton rbItalian;

  public final RadioButton rbJapanese;

  public final RadioButton rbKorean;

  public final RadioButton rbLithuanian;

  public final RadioButton rbMalay;

  public final RadioButton rbPersian;

  public final RadioButton rbPolish;

  public final RadioButton rbPortuguese;

  public final RadioButton rbRussian;

  public final RadioButton rbSlovak;

  public final RadioButton rbSpanish;

  public final RadioButton rbSwedish;

  public final RadioButton rbThai;

  public final RadioButton rbTurkish;

  public final RadioButton rbUkrainian;

  public final RadioButton rbVietnamese;

  public final Toolbar toolBarLanguageSetting;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so every argument
   * it receives is a view that was actually found.
   */
  private ActivitySettingLanguageBinding(ConstraintLayout rootView,
      ConstraintLayout main, RadioGroup languageGroup,
      RadioButton rbArabic, RadioButton rbAzerbaijani,
      RadioButton rbBasque, RadioButton rbChineseSimplified,
      RadioButton rbChineseTraditional, RadioButton rbCroatian,
      RadioButton rbCzech, RadioButton rbDanish, RadioButton rbDutch,
      RadioButton rbEnglish, RadioButton rbFinnish, RadioButton rbFrench,
      RadioButton rbGalicia, RadioButton rbGerman, RadioButton rbGreek,
      RadioButton rbHindi, RadioButton rbHungarian,
      RadioButton rbIndonesian, RadioButton rbItalian,
      RadioButton rbJapanese, RadioButton rbKorean,
      RadioButton rbLithuanian, RadioButton rbMalay,
      RadioButton rbPersian, RadioButton rbPolish,
      RadioButton rbPortuguese, RadioButton rbRussian,
      RadioButton rbSlovak, RadioButton rbSpanish,
      RadioButton rbSwedish, RadioButton rbThai,
      RadioButton rbTurkish, RadioButton rbUkrainian,
      RadioButton rbVietnamese, ScrollView scrollViewSettingLanguage,
      Toolbar toolBarLanguageSetting) {
    // rootView and the main argument are the same object, since both come from the same root view
    // in bind.
    this.rootView = rootView;
    this.languageGroup = languageGroup;
    this.rbArabic = rbArabic;
    this.rbAzerbaijani = rbAzerbaijani;
    this.rbBasque = rbBasque;
    this.rbChineseSimplified = rbChineseSimplified;
    this.rbChineseTraditional = rbChineseTraditional;
    this.rbCroatian = rbCroatian;
    this.rbCzech = rbCzech;
    this.rbDanish = rbDanish;
    this.rbDutch = rbDutch;
    this.rbEnglish = rbEnglish;
    this.rbFinnish = rbFinnish;
    this.rbFrench = rbFrench;
    this.rbGalicia = rbGalicia;
    this.rbGerman = rbGerman;
    this.rbGreek = rbGreek;
    this.rbHindi = rbHindi;
    this.rbHungarian = rbHungarian;
    this.rbIndonesian = rbIndonesian;
    this.rbItalian = rbItalian;
    this.rbJapanese = rbJapanese;
    this.rbKorean = rbKorean;
    this.rbLithuanian = rbLithuanian;
    this.rbMalay = rbMalay;
    this.rbPersian = rbPersian;
    this.rbPolish = rbPolish;
    this.rbPortuguese = rbPortuguese;
    this.rbRussian = rbRussian;
    this.rbSlovak = rbSlovak;
    this.rbSpanish = rbSpanish;
    this.rbSwedish = rbSwedish;
    this.rbThai = rbThai;
    this.rbTurkish = rbTurkish;
    this.rbUkrainian = rbUkrainian;
    this.rbVietnamese = rbVietnamese;
    this.toolBarLanguageSetting = toolBarLanguageSetting;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes are not turned into layout params, and the
   * view is not attached anywhere; the caller places it.
   */
  public static ActivitySettingLanguageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingLanguageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here because attachToRoot is false. The addView below
    // attaches the view by hand, so the view passed to bind is always the inflated root and never
    // the parent.
    View root = inflater.inflate(R.layout.activity_setting_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be this layout's ConstraintLayout root, or the cast throws
   * ClassCastException. Lookups search only the views below rootView, so passing another view or
   * another layout makes some lookup return null and end in the exception at the bottom.
   */
  public static ActivitySettingLanguageBinding bind(View rootView) {
    int id;
    missingId: {
      ConstraintLayout main = (ConstraintLayout) rootView;

      // This is the first of thirty-seven lookups. When several views are absent at once, only the
      // earliest one in this order is reported.
      id = R.id.radioGroup;
      RadioGroup languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      // The buttons are checked in the order their fields are declared and passed to the
      // constructor. Adding a language means adding a field, a lookup here and an argument at the
      // same position. The constructor call is positional, so two RadioButton arguments swapped by
      // mistake still compile and bind the wrong fields.
      id = R.id.rbArabic;
      RadioButton rbArabic = ViewBindings.findChildViewById(rootView, id);
      if (rbArabic == null) {
        break missingId;
      }

      id = R.id.rbAzerbaijani;
      RadioButton rbAzerbaijani = ViewBindings.findChildViewById(rootView, id);
      if (rbAzerbaijani == null) {
        break missingId;
      }

      id = R.id.rbBasque;
      RadioButton rbBasque = ViewBindings.findChildViewById(rootView, id);
      if (rbBasque == null) {
        break missingId;
      }

      id = R.id.rbChineseSimplified;
      RadioButton rbChineseSimplified = ViewBindings.findChildViewById(rootView, id);
      if (rbChineseSimplified == null) {
        break missingId;
      }

      id = R.id.rbChineseTraditional;
      RadioButton rbChineseTraditional = ViewBindings.findChildViewById(rootView, id);
      if (rbChineseTraditional == null) {
        break missingId;
      }

      id = R.id.rbCroatian;
      RadioButton rbCroatian = ViewBindings.findChildViewById(rootView, id);
      if (rbCroatian == null) {
        break missingId;
      }

      id = R.id.rbCzech;
      RadioButton rbCzech = ViewBindings.findChildViewById(rootView, id);
      if (rbCzech == null) {
        break missingId;
      }

      id = R.id.rbDanish;
      RadioButton rbDanish = ViewBindings.findChildViewById(rootView, id);
      if (rbDanish == null) {
        break missingId;
      }

      id = R.id.rbDutch;
      RadioButton rbDutch = ViewBindings.findChildViewById(rootView, id);
      if (rbDutch == null) {
        break missingId;
      }

      // rbEnglish is bound like every other button. Nothing in this class checks a button or marks
      // one as the default; that is left to the caller.
      id = R.id.rbEnglish;
      RadioButton rbEnglish = ViewBindings.findChildViewById(rootView, id);
      if (rbEnglish == null) {
        break missingId;
      }

      id = R.id.rbFinnish;
      RadioButton rbFinnish = ViewBindings.findChildViewById(rootView, id);
      if (rbFinnish == null) {
        break missingId;
      }

      id = R.id.rbFrench;
      RadioButton rbFrench = ViewBindings.findChildViewById(rootView, id);
      if (rbFrench == null) {
        break missingId;
      }

      id = R.id.rbGalicia;
      RadioButton rbGalicia = ViewBindings.findChildViewById(rootView, id);
      if (rbGalicia == null) {
        break missingId;
      }

      id = R.id.rbGerman;
      RadioButton rbGerman = ViewBindings.findChildViewById(rootView, id);
      if (rbGerman == null) {
        break missingId;
      }

      id = R.id.rbGreek;
      RadioButton rbGreek = ViewBindings.findChildViewById(rootView, id);
      if (rbGreek == null) {
        break missingId;
      }

      id = R.id.rbHindi;
      RadioButton rbHindi = ViewBindings.findChildViewById(rootView, id);
      if (rbHindi == null) {
        break missingId;
      }

      id = R.id.rbHungarian;
      RadioButton rbHungarian = ViewBindings.findChildViewById(rootView, id);
      if (rbHungarian == null) {
        break missingId;
      }

      id = R.id.rbIndonesian;
      RadioButton rbIndonesian = ViewBindings.findChildViewById(rootView, id);
      if (rbIndonesian == null) {
        break missingId;
      }

      id = R.id.rbItalian;
      RadioButton rbItalian = ViewBindings.findChildViewById(rootView, id);
      if (rbItalian == null) {
        break missingId;
      }

      id = R.id.rbJapanese;
      RadioButton rbJapanese = ViewBindings.findChildViewById(rootView, id);
      if (rbJapanese == null) {
        break missingId;
      }

      id = R.id.rbKorean;
      RadioButton rbKorean = ViewBindings.findChildViewById(rootView, id);
      if (rbKorean == null) {
        break missingId;
      }

      id = R.id.rbLithuanian;
      RadioButton rbLithuanian = ViewBindings.findChildViewById(rootView, id);
      if (rbLithuanian == null) {
        break missingId;
      }

      id = R.id.rbMalay;
      RadioButton rbMalay = ViewBindings.findChildViewById(rootView, id);
      if (rbMalay == null) {
        break missingId;
      }

      id = R.id.rbPersian;
      RadioButton rbPersian = ViewBindings.findChildViewById(rootView, id);
      if (rbPersian == null) {
        break missingId;
      }

      id = R.id.rbPolish;
      RadioButton rbPolish = ViewBindings.findChildViewById(rootView, id);
      if (rbPolish == null) {
        break missingId;
      }

      id = R.id.rbPortuguese;
      RadioButton rbPortuguese = ViewBindings.findChildViewById(rootView, id);
      if (rbPortuguese == null) {
        break missingId;
      }

      id = R.id.rbRussian;
      RadioButton rbRussian = ViewBindings.findChildViewById(rootView, id);
      if (rbRussian == null) {
        break missingId;
      }

      id = R.id.rbSlovak;
      RadioButton rbSlovak = ViewBindings.findChildViewById(rootView, id);
      if (rbSlovak == null) {
        break missingId;
      }

      id = R.id.rbSpanish;
      RadioButton rbSpanish = ViewBindings.findChildViewById(rootView, id);
      if (rbSpanish == null) {
        break missingId;
      }

      id = R.id.rbSwedish;
      RadioButton rbSwedish = ViewBindings.findChildViewById(rootView, id);
      if (rbSwedish == null) {
        break missingId;
      }

      id = R.id.rbThai;
      RadioButton rbThai = ViewBindings.findChildViewById(rootView, id);
      if (rbThai == null) {
        break missingId;
      }

      id = R.id.rbTurkish;
      RadioButton rbTurkish = ViewBindings.findChildViewById(rootView, id);
      if (rbTurkish == null) {
        break missingId;
      }

      id = R.id.rbUkrainian;
      RadioButton rbUkrainian = ViewBindings.findChildViewById(rootView, id);
      if (rbUkrainian == null) {
        break missingId;
      }

      id = R.id.rbVietnamese;
      RadioButton rbVietnamese = ViewBindings.findChildViewById(rootView, id);
      if (rbVietnamese == null) {
        break missingId;
      }

      // The ScrollView gets no public field, yet it is still required: without it, bind throws and
      // names scrollViewSettingLanguage.
      id = R.id.scrollViewSettingLanguage;
      ScrollView scrollViewSettingLanguage = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettingLanguage == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor call below means all thirty-seven
      // views were found.
      id = R.id.toolBarLanguageSetting;
      Toolbar toolBarLanguageSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLanguageSetting == null) {
        break missingId;
      }

      // The cast repeats the one stored in main, so the first two arguments are the same object.
      // The argument order must match the constructor's parameter list exactly.
      return new ActivitySettingLanguageBinding((ConstraintLayout) rootView, main, languageGroup,
          rbArabic, rbAzerbaijani, rbBasque, rbChineseSimplified, rbChineseTraditional, rbCroatian,
          rbCzech, rbDanish, rbDutch, rbEnglish, rbFinnish, rbFrench, rbGalicia, rbGerman, rbGreek,
          rbHindi, rbHungarian, rbIndonesian, rbItalian, rbJapanese, rbKorean, rbLithuanian, rbMalay,
          rbPersian, rbPolish, rbPortuguese, rbRussian, rbSlovak, rbSpanish, rbSwedish, rbThai,
          rbTurkish, rbUkrainian, rbVietnamese, scrollViewSettingLanguage, toolBarLanguageSetting);
    }
    // id holds the value assigned just before the break, which is the lookup that failed.
    // getResourceName turns it into a package:id/name string, so an absent Thai button gives a
    // message ending in id/rbThai. If the id is unknown to the root's resources, getResourceName
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding object is built, so a caller never receives a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
