/*
 * onCreate reads the entry id from the arguments, opens the database, builds the entry's HTML in
 * load(), and records a history view. onCreateView builds the title, body, toolbar, speaker and
 * promoted app, then fills them through show(). A toolbar tap is dispatched by item id to the
 * favourite, dialog, share, speech, navigation, text-size or clipboard action. There are two
 * speech paths, the toolbar speech items and the title speaker. Engine events come back through
 * SpeechProcessListener and reach the UI thread through onUi; speechStopped clears every running
 * flag. Changes from other pages come in through the FragmentConnection callbacks, are filtered by
 * this entry's id, and either refresh the toolbar states or reload the entry.
 */
package com.bravolor.mainmodel.pages;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.mainmodel.appads.AppAdsLayout;
import com.bravolor.mainmodel.appads.AppItem;
import com.bravolor.mainmodel.dialogs.BookmarkManager;
import com.bravolor.mainmodel.dialogs.DescriptionToolbarManager;
import com.bravolor.mainmodel.dialogs.HistoryManager;
import com.bravolor.mainmodel.dialogs.NoteManager;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.BookmarkItem;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarAdapter;
import com.bravolor.mainmodel.helper.DescriptionToolbarBookmarkItem;
import com.bravolor.mainmodel.helper.DescriptionToolbarFavoriteItem;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.helper.DescriptionToolbarNoteItem;
import com.bravolor.mainmodel.helper.DescriptionToolbarTTSItem;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.mainmodel.helper.NoteItem;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.mainmodel.tts.SpeechHelperButton;
import com.bravolor.mainmodel.tts.SpeechProcessListener;
import com.bravolor.model.R;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.List;

import ja.lingo.readers.dsl.DslConverter;

/**
 * The description pane's page (fragment id 6): one dictionary entry, its title and its body (the
 * DSL card turned into HTML, with the entry's note above or below it), and the description
 * toolbar, whose buttons act on the entry. Opening it records a view in the history. The changes
 * it makes go to the host with fragment id 6, which passes them on to the other pages.
 */
public class DescriptionPage extends FragmentConnection implements DescriptionToolbarAdapter.DescriptionToolbarAdapterListener, SpeechProcessListener {

    /**
     * This id is the page's own id and is also the position argument in every host call, so the
     * host can tell that the change came from this page.
     */
    public static final int FRAGMENT_ID = 6;
    /**
     * This is the key for the entry id in the fragment arguments. The arguments bundle is kept
     * when the system re-creates the fragment, so the id survives re-creation.
     */
    static final String KEY_ID = "id";
    public static final String TAG_BOOKMARK_MANAGER = "bookmark_manager";
    public static final String TAG_NOTE_MANAGER = "note_manager";

    /**
     * The value comes from the arguments; Bundle.getInt gives 0 when the key is absent.
     */
    int itemId;
    /**
     * The entry; null when the dictionary has no entry of this id.
     */
    DictItem dictItem;
    /**
     * The body as HTML, with the note.
     */
    String html = "";
    /**
     * Opened in onCreate before load(); every later read and write goes through it.
     */
    DatabaseHelper database;

    TextView titleView;
    TextView descriptionView;
    RecyclerView toolbarView;
    ImageView listenButton;
    SpeechHelperButton speechButton;
    /**
     * This list and the adapter share the same list object, so setState and setRunning on an item
     * show after notifyDataSetChanged. updateViews compares it by reference.
     */
    List<DescriptionToolbarItem> toolbarItems;
    DescriptionToolbarAdapter toolbarAdapter;

    /**
     * The id goes into the arguments rather than a field so that it is still there after
     * re-creation.
     */
    public static DescriptionPage newInstance(int id) {
        DescriptionPage page = new DescriptionPage();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, id);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public int getFragmentId() {
        return FRAGMENT_ID;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * The activity must implement ComponentBox, or this cast throws ClassCastException.
     */
    ComponentBox host() {
        return (ComponentBox) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, itemId stays 0.
        if (getArguments() != null) {
            itemId = getArguments().getInt(KEY_ID);
        }
        database = DatabaseHelper.newInstance(getContext(), null);
        load();
        // A view is recorded once, not again when the page is restored.
        if (savedInstanceState == null && dictItem != null) {
            // The host is told only when the database returns a history item.
            HistoryItem historyItem = database.addHistory(itemId);
            if (historyItem != null) {
                host().addHistoryItem(FRAGMENT_ID, historyItem);
            }
        }
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_DESCRIPTION, AnalyticHelper.ACTION.OPEN, getContext());
    }

    /**
     * Reads the entry and makes its HTML: the body unpacked as R.bool.compressor_support says
     * (edited and added entries are stored plain), converted from DSL, with the note at its place.
     */
    void load() {
        // The entry is read again on every load, so favourite, note and edit flags are always
        // current.
        dictItem = database.getItem(itemId, false, false);
        // html is reset first so that a missing entry leaves empty HTML, not the previous entry's.
        html = "";
        if (dictItem == null) {
            return;
        }
        String body = "";
        if (dictItem.body != null) {
            // The body is decompressed only when the resource flag allows it and the entry is
            // neither edited nor added; otherwise it is decoded as UTF-8.
            if (getResources().getBoolean(R.bool.compressor_support) && !dictItem.isEdited && !dictItem.isAdded) {
                try {
                    // If decompression fails, the error is logged and body stays empty, so the
                    // page shows an empty body.
                    body = Helper.decompress(dictItem.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                body = new String(dictItem.body, Charset.forName("UTF-8"));
            }
        }
        // The trim is only for the blank check, so a whitespace-only body is kept raw and skips
        // the converter. For example, a body of two spaces gives html of two spaces.
        html = body.trim().isEmpty() ? body : new DslConverter(getActivity()).convertBody(dictItem.title, body);
        // The note is read only when the entry's hasNote flag is set; otherwise note stays null.
        NoteItem note = dictItem.hasNote ? database.getItemNote(itemId) : null;
        if (note != null) {
            // The note text is escaped so that it shows literally, and its newlines become breaks
            // inside italics. For example, the text a<b, a newline, then c becomes
            // <i>a&lt;b<br>c</i>.
            String noteHtml = "<i>" + TextUtils.htmlEncode(note.getNote()).replace("\n", "<br>") + "</i>";
            // With the on-top position the result is note, two breaks, body; with any other
            // position it is body, two breaks, note. The breaks stay even when the body is empty.
            html = note.getPosition() == NoteItem.POSITION_ON_TOP ? noteHtml + "<br><br>" + html : html + "<br><br>" + noteHtml;
        }
        // The entry carries the same HTML, note included, for code that reads
        // dictItem.description.
        dictItem.description = html;
    }

    /**
     * The body as plain text, for sharing, copying and speech.
     */
    String plainDescription() {
        // Parsing the HTML drops the markup, so the note's text is part of what gets shared,
        // copied or spoken.
        return Helper.fromHtml(html).toString().trim();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_description, container, false);
        titleView = view.findViewById(R.id.description_title);
        descriptionView = view.findViewById(R.id.description_text);
        toolbarView = view.findViewById(R.id.description_toolbar);
        listenButton = view.findViewById(R.id.description_listen);

        // The toolbar scrolls horizontally, in reading order.
        toolbarView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setToolbar();

        view.findViewById(R.id.description_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host().hideDescriptionView(null);
            }
        });
        view.findViewById(R.id.description_resize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles between the two states, as the host reports them.
                if (host().isDescriptionViewMaximized()) {
                    host().descriptionViewMinimize();
                } else {
                    host().descriptionViewMaximize();
                }
            }
        });

        // speechButton drives the speaker's animation states on listenButton; listen() and the
        // speech callbacks use it.
        speechButton = SpeechHelperButton.add(listenButton);
        // Visibility is decided only here, from whether the entry exists and whether the
        // configuration supports TTS.
        listenButton.setVisibility(dictItem != null && Configuration.isTtsSupport(getContext()) ? View.VISIBLE : View.GONE);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen();
            }
        });

        // This call runs after setToolbar, so updateToolbarStates finds toolbarAdapter set.
        show();
        showAppAds(view);
        return view;
    }

    /**
     * The promoted app below the body when the host shows app ads: a tap opens it, the close
     * button collapses it.
     */
    void showAppAds(View view) {
        final AppAdsLayout appAdsLayout = view.findViewById(R.id.description_app_ads);
        // The promoted app is requested only when the host allows app ads; a null item, from
        // either source, hides the block.
        AppItem appItem = host().showAppAds() ? AppAds.getInstance(getContext()).getPromotedApp() : null;
        if (appItem == null) {
            appAdsLayout.setVisibility(View.GONE);
            return;
        }
        appAdsLayout.setAppItem(appItem);
        // Picasso loads the icon asynchronously and shows the grey Android drawable if the load
        // fails.
        Picasso.get().load(appItem.icon).error(R.drawable.ic_android_grey600_36dp).into((ImageView) view.findViewById(R.id.description_app_ads_icon));
        ((TextView) view.findViewById(R.id.description_app_ads_title)).setText(appItem.title);
        ((TextView) view.findViewById(R.id.description_app_ads_description)).setText(appItem.description);
        appAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appAdsLayout.request();
            }
        });
        view.findViewById(R.id.description_app_ads_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appAdsLayout.close();
            }
        });
        appAdsLayout.setVisibility(View.VISIBLE);
    }

    void setToolbar() {
        // The adapter gets this same list, so item state changes made through toolbarItems show on
        // redraw.
        toolbarItems = DescriptionToolbarHelper.init(getActivity());
        toolbarAdapter = new DescriptionToolbarAdapter(getContext(), this, toolbarItems);
        toolbarView.setAdapter(toolbarAdapter);
    }

    void show() {
        // For a missing entry the toolbar is hidden, so no action can run on it.
        if (dictItem == null) {
            titleView.setText("");
            descriptionView.setText(R.string.description_not_found);
            toolbarView.setVisibility(View.GONE);
        } else {
            titleView.setText(dictItem.title);
            descriptionView.setText(Helper.fromHtml(html));
            toolbarView.setVisibility(View.VISIBLE);
            updateToolbarStates();
        }
        // The style is applied in both branches, so the not-found text uses the current text size
        // as well.
        applyStyle();
    }

    void applyStyle() {
        // The configured text appearance is what carries text-size level changes to the body.
        TextViewCompat.setTextAppearance(descriptionView, Configuration.getTextAppearance(getContext()));
    }

    /**
     * The favourite, bookmark and note buttons show the entry's state.
     */
    void updateToolbarStates() {
        if (dictItem == null || toolbarAdapter == null) {
            return;
        }
        for (DescriptionToolbarItem item : toolbarItems) {
            // Only favorite == 1 counts as a favourite; any other value shows as not favoured.
            if (item instanceof DescriptionToolbarFavoriteItem) {
                ((DescriptionToolbarFavoriteItem) item).setState(dictItem.favorite == 1);
            } else if (item instanceof DescriptionToolbarBookmarkItem) {
                // The entry's bookmarks are read from the database each time. The button shows
                // their count and the colour of the last bookmark in the returned list; an empty
                // list shows it off.
                List<Bookmark> bookmarks = database.getItemBookmarks(itemId);
                if (bookmarks.isEmpty()) {
                    ((DescriptionToolbarBookmarkItem) item).setState(false);
                } else {
                    ((DescriptionToolbarBookmarkItem) item).setState(bookmarks.size(), bookmarks.get(bookmarks.size() - 1).color);
                }
            } else if (item instanceof DescriptionToolbarNoteItem) {
                ((DescriptionToolbarNoteItem) item).setState(dictItem.hasNote, getContext());
            }
        }
        // One redraw runs after all states are set.
        toolbarAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the entry again (its note changed) and shows it.
     */
    void reload() {
        load();
        // Without a view, only the data is refreshed; the show() in onCreateView displays it when
        // the view is built.
        if (getView() != null) {
            show();
        }
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * The dialogs live in this page's child fragment manager, so their listeners are set again
     * when they are restored with the page.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        // The parent is called first, then the listener is set for the dialog type.
        super.onAttachFragment(childFragment);
        if (childFragment instanceof NoteManager) {
            ((NoteManager) childFragment).setListener(new NoteManager.Listener() {
                @Override
                public void noteAdded(NoteItem item) {
                    // The note item gets this page's entry before it is passed on. reload runs
                    // before the host is told, so this page already shows the change.
                    item.dictItem = dictItem;
                    reload();
                    host().noteAdded(FRAGMENT_ID, item);
                }

                @Override
                public void noteUpdated(NoteItem item) {
                    item.dictItem = dictItem;
                    reload();
                    host().noteUpdated(FRAGMENT_ID, item);
                }

                @Override
                public void noteRemoved(NoteItem item) {
                    item.dictItem = dictItem;
                    reload();
                    host().noteDeleted(FRAGMENT_ID, item);
                }
            });
        } else if (childFragment instanceof BookmarkManager) {
            ((BookmarkManager) childFragment).setListener(new BookmarkManager.Listener() {
                @Override
                public void onAcceptedEvent() {
                    // Only the toolbar is refreshed, because bookmark membership is read from the
                    // database there.
                    updateToolbarStates();
                }
            });
        }
    }

    // ---------------------------------------------------------------- toolbar

    @Override
    public void onToolbarItemClick(DescriptionToolbarItem item, View view) {
        // Clicks on a missing entry do nothing; the toolbar is hidden in that case anyway.
        if (dictItem == null) {
            return;
        }
        // The tooltip shows on an item's first use and is then marked as shown, so it does not
        // show again on later taps.
        if (item.showTooltip() && !item.isTooltipShowed(getActivity())) {
            showTooltip(item);
            item.setTooltipShowed(getActivity());
        }
        switch (item.id) {
            case DescriptionToolbarHelper.ID_FAVORITE:
                favorite((DescriptionToolbarFavoriteItem) item);
                break;
            case DescriptionToolbarHelper.ID_BOOKMARK:
                // The dialog takes an array of ids; here it holds this entry alone.
                BookmarkManager.newInstance(new int[]{itemId}, BookmarkManager.ACTION_TYPE.ADD_ITEM)
                        .show(getChildFragmentManager(), TAG_BOOKMARK_MANAGER);
                break;
            case DescriptionToolbarHelper.ID_NOTE:
                NoteManager.newInstance(itemId).show(getChildFragmentManager(), TAG_NOTE_MANAGER);
                break;
            case DescriptionToolbarHelper.ID_SHARE:
                Helper.share(dictItem.title + "\n\n" + plainDescription(), getActivity());
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.DESCRIPTION, AnalyticHelper.ACTION.SHARE, getContext());
                break;
            case DescriptionToolbarHelper.ID_TTS_TITLE:
                speak(item, titleLang(), dictItem.title);
                break;
            case DescriptionToolbarHelper.ID_TTS_DESCRIPTION:
                // The description is spoken in the other language from the title: a title in the
                // first language gives the second, and any other gives the first.
                speak(item, titleLang() == SpeechEngine.Lang.FIRST_LANG ? SpeechEngine.Lang.SECOND_LANG : SpeechEngine.Lang.FIRST_LANG, plainDescription());
                break;
            case DescriptionToolbarHelper.ID_RANDOM:
                navigate(WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, MainActivity.ANIMATION_TYPE.FLIP_ANIMATION, AnalyticHelper.ACTION.BTN_RANDOM);
                break;
            case DescriptionToolbarHelper.ID_NEXT:
                navigate(WordGeneratorManager.ACTION_TYPE.TYPE_NEXT, MainActivity.ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, AnalyticHelper.ACTION.BTN_NEXT);
                break;
            case DescriptionToolbarHelper.ID_PREVIOUS:
                navigate(WordGeneratorManager.ACTION_TYPE.TYPE_PREVIOUS, MainActivity.ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT, AnalyticHelper.ACTION.BTN_PREVIOUS);
                break;
            case DescriptionToolbarHelper.ID_TEXT_SIZE_INCREASE:
                changeTextSize(1);
                break;
            case DescriptionToolbarHelper.ID_TEXT_SIZE_DECREASE:
                changeTextSize(-1);
                break;
            case DescriptionToolbarHelper.ID_HISTORY:
                // These dialogs are shown under literal tags, not the public tag constants.
                HistoryManager.newInstance(itemId).show(getChildFragmentManager(), "history_manager");
                break;
            case DescriptionToolbarHelper.ID_SETTING:
                DescriptionToolbarManager.newInstance().show(getChildFragmentManager(), "toolbar_manager");
                break;
            case DescriptionToolbarHelper.ID_CLIPBOARD:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The entry's title is the clip label, and the clip text is the title, a blank
                // line, then the plain description.
                clipboard.setPrimaryClip(ClipData.newPlainText(dictItem.title, dictItem.title + "\n\n" + plainDescription()));
                Toast.makeText(getContext(), R.string.description_copied, Toast.LENGTH_SHORT).show();
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.DESCRIPTION, AnalyticHelper.ACTION.COPY, getContext());
                break;
        }
    }

    @Override
    public void onToolbarItemProgressBarClick(DescriptionToolbarItem item) {
        // A running item is a speech one: the progress stops it.
        if (SpeechEngine.isInitialized()) {
            SpeechEngine.stopService();
        }
        speechStopped();
    }

    @Override
    public void onToolbarItemLongClick(DescriptionToolbarItem item) {
        showTooltip(item);
    }

    void showTooltip(DescriptionToolbarItem item) {
        // A tooltip text id of 0 means there is none, so the item's title resource is shown
        // instead.
        int text = item.getTooltipTextId() != 0 ? item.getTooltipTextId() : item.titleResourceId;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    void favorite(DescriptionToolbarFavoriteItem item) {
        // The item gets the current favourite state and toggles it; the callbacks then update the
        // local copy and the host.
        item.updateState(dictItem.favorite == 1, itemId, getActivity(), new DescriptionToolbarFavoriteItem.Listener() {
            @Override
            public void onRemoved() {
                dictItem.favorite = 0;
                toolbarAdapter.notifyDataSetChanged();
                host().deleteFavorite(FRAGMENT_ID, itemId);
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.DESCRIPTION, AnalyticHelper.ACTION.FAV_DELETE, getContext());
            }

            @Override
            public void onAdded() {
                dictItem.favorite = 1;
                // The favourite date is set in Unix seconds, cast to int, so the copy sent to the
                // host has it.
                dictItem.favoriteDate = (int) (System.currentTimeMillis() / 1000);
                toolbarAdapter.notifyDataSetChanged();
                host().addFavorite(FRAGMENT_ID, dictItem);
                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.DESCRIPTION, AnalyticHelper.ACTION.FAV_ADD, getContext());
            }
        });
    }

    /**
     * Opens the word the generator gives in place of this one.
     */
    void navigate(WordGeneratorManager.ACTION_TYPE action, MainActivity.ANIMATION_TYPE animation, AnalyticHelper.ACTION event) {
        int id = WordGenerator.get(getContext(), itemId, action);
        // An id below 1, or the same id as this entry, means there is no other word. For example,
        // a result of 0 shows the no-more-words toast and stays on this entry.
        if (id < 1 || id == itemId) {
            Toast.makeText(getContext(), R.string.description_no_more_words, Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.DESCRIPTION, event, getContext());
        // The host replaces this page with the new entry's page, using the given animation.
        host().showDescriptionTransitionFragment(id, animation);
    }

    /**
     * One text-size level up or down; every page takes the new size through updateViews.
     */
    void changeTextSize(int step) {
        // The level is moved by step (+1 or -1) from its stored value and saved.
        Configuration.setTextSizeLevel(getContext(), Configuration.getTextSizeLevel(getContext()) + step);
        host().updateViews();
    }

    // ---------------------------------------------------------------- speech

    /**
     * The language of the entry's title: lang 0 is the first language, lang 1 the second.
     */
    SpeechEngine.Lang titleLang() {
        // Only lang 1 maps to the second language; 0 and any other value map to the first.
        return dictItem.lang == 1 ? SpeechEngine.Lang.SECOND_LANG : SpeechEngine.Lang.FIRST_LANG;
    }

    SpeechEngine engine() {
        // The engine is built with the two configured language codes, and this page as its
        // listener.
        return SpeechEngine.getInstance(getString(R.string.config_first_language_code), getString(R.string.config_second_language_code), this);
    }

    /**
     * This checks the language the text will be spoken in.
     */
    boolean isAvailable(SpeechEngine engine, SpeechEngine.Lang lang) {
        return lang == SpeechEngine.Lang.FIRST_LANG ? engine.isFirstLangAvailable(getContext()) : engine.isSecondLangAvailable(getContext());
    }

    /**
     * Speaks the text; the item shows its progress until the speech ends.
     */
    void speak(DescriptionToolbarItem item, SpeechEngine.Lang lang, String text) {
        SpeechEngine engine = engine();
        if (!isAvailable(engine, lang)) {
            Toast.makeText(getContext(), R.string.description_tts_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any running speech is stopped and every running flag is cleared before this item is set,
        // so only one item shows progress.
        engine.stop();
        speechStopped();
        item.setRunning(true);
        toolbarAdapter.notifyDataSetChanged();
        engine.speak(lang, text, getContext());
        // The speak call comes before the analytics event; that event tells toolbar speech apart
        // from speech started by the speaker.
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TTS, AnalyticHelper.ACTION.TTS_FROM_TLBR, getContext());
    }

    /**
     * The speaker beside the title: speaks the title after its start animation, or stops the
     * speech while it runs.
     */
    void listen() {
        if (dictItem == null) {
            return;
        }
        final SpeechEngine engine = engine();
        SpeechHelperButton.STATUS status = SpeechHelperButton.getStatus();
        // While the button is in INIT, WAIT or PLAY, a tap stops the speech instead of starting
        // new speech.
        if (status == SpeechHelperButton.STATUS.INIT || status == SpeechHelperButton.STATUS.WAIT || status == SpeechHelperButton.STATUS.PLAY) {
            engine.stop();
            speechButton.forceStop(getActivity());
            speechStopped();
            return;
        }
        if (!isAvailable(engine, titleLang())) {
            Toast.makeText(getContext(), R.string.description_tts_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        speechButton.startInit(new SpeechHelperButton.OnSpeechButtonListener() {
            @Override
            public void onInitAnimEnd() {
                // The animation ends later than the tap, so the entry and the attachment are
                // checked again before speaking.
                if (dictItem != null && isAdded()) {
                    engine.speak(titleLang(), dictItem.title, getContext());
                }
            }

            // SpeechHelperButton calls only onInitAnimEnd; the speech events come to this page
            // as a SpeechProcessListener.
            @Override
            public void onSpeechInit(int status) {
            }

            @Override
            public void onPlay() {
            }

            @Override
            public void onForceStop() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onActivityStopped() {
            }
        });
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.TTS, AnalyticHelper.ACTION.TTS, getContext());
    }

    /**
     * No speech item runs any more.
     */
    void speechStopped() {
        // toolbarItems is null before onCreateView, since it is set in setToolbar.
        if (toolbarItems == null) {
            return;
        }
        for (DescriptionToolbarItem item : toolbarItems) {
            if (item instanceof DescriptionToolbarTTSItem) {
                item.setRunning(false);
            }
        }
        if (toolbarAdapter != null) {
            toolbarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Speech events may come on another thread, and after the page is gone.
     */
    void onUi(Runnable runnable) {
        Activity activity = getActivity();
        // Without an activity or a view, the runnable is dropped, so late events do nothing.
        if (activity != null && getView() != null) {
            activity.runOnUiThread(runnable);
        }
    }

    void speechEnded(final boolean error) {
        onUi(new Runnable() {
            @Override
            public void run() {
                speechStopped();
                // The activity can be gone by the time the runnable runs.
                if (getActivity() == null) {
                    return;
                }
                // An error stops the button's animation; a normal end plays its completed state.
                if (error) {
                    speechButton.forceStop(getActivity());
                } else {
                    speechButton.completed(getActivity());
                }
            }
        });
    }

    @Override
    public void onInit(int status, String lang) {
        // Any init status other than SUCCESS ends the speech as an error.
        if (status != TextToSpeech.SUCCESS) {
            speechEnded(true);
        }
    }

    @Override
    public void onAvailable(boolean isAvailable, String lang) {
        // A language that is not available ends the speech as an error.
        if (!isAvailable) {
            speechEnded(true);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        // Both start callbacks take the same path.
        onSpeakingStart(utteranceId);
    }

    @Override
    public void onSpeakingStart(String utteranceId) {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    speechButton.startPlay(getActivity());
                }
            }
        });
    }

    @Override
    public void onCompleted(String utteranceId) {
        speechEnded(false);
    }

    @Override
    public void onError(String utteranceId) {
        speechEnded(true);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        speechEnded(true);
    }

    @Override
    public boolean checkTtsRunning() {
        // The engine is asked whether it is speaking only once it has been initialized.
        return SpeechEngine.isInitialized() && engine().isSpeaking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The speech service stops when the page stops, so speech does not go on behind another
        // screen.
        if (SpeechEngine.isInitialized()) {
            SpeechEngine.stopService();
        }
        speechStopped();
    }

    // ---------------------------------------------------------------- changes made elsewhere

    @Override
    public void updateViews() {
        if (getView() == null) {
            return;
        }
        // If init returns a different list object, the toolbar is rebuilt; if it returns the same
        // object, the adapter is kept and only the states are refreshed.
        if (toolbarItems != DescriptionToolbarHelper.init(getActivity())) {
            setToolbar();
        }
        updateToolbarStates();
        applyStyle();
    }

    @Override
    public void addFavorite(int position, DictItem item) {
        // Only events for this entry change the local favourite flag.
        if (dictItem != null && item != null && item.id == itemId) {
            dictItem.favorite = 1;
            updateToolbarStates();
        }
    }

    @Override
    public void deleteFavorite(int position, int id) {
        if (dictItem != null && id == itemId) {
            dictItem.favorite = 0;
            updateToolbarStates();
        }
    }

    @Override
    public void addBookmarkItem(int position, BookmarkItem bookmarkItem) {
        if (bookmarkItem != null && bookmarkItem.item != null && bookmarkItem.item.id == itemId) {
            updateToolbarStates();
        }
    }

    @Override
    public void deleteBookmarkItem(int bookmarkId, int itemId, int position) {
        // The parameter itemId hides the field, so this.itemId holds this page's entry.
        if (itemId == this.itemId) {
            updateToolbarStates();
        }
    }

    /**
     * A clear or a restore in the settings: the entry's state is read again.
     */
    @Override
    public void clearFavorites(int position) {
        reload();
    }

    @Override
    public void clearNotes(int position) {
        reload();
    }

    @Override
    public void clearBookmarks(int position) {
        reload();
    }

    @Override
    public void clearBookmarkItem() {
        reload();
    }

    @Override
    public void removeBookmark(int bookmarkId, int position) {
        // Any removed bookmark refreshes the toolbar without an id check, since the states are
        // read from the database.
        updateToolbarStates();
    }

    @Override
    public void noteAdded(int position, NoteItem noteItem) {
        if (noteItem != null && noteItem.getItemId() == itemId) {
            reload();
        }
    }

    @Override
    public void noteUpdated(int position, NoteItem noteItem) {
        // Updates and deletions are handled the same way as an added note: they reload when the
        // note belongs to this entry.
        noteAdded(position, noteItem);
    }

    @Override
    public void noteDeleted(int position, NoteItem noteItem) {
        noteAdded(position, noteItem);
    }
}
