/*
 * Builds and shows FancyShowCaseView overlays that explain parts of the circle screens. Each
 * public method creates its overlays, shows them right away, and records in the "MyPref"
 * SharedPreferences that the hint was shown. The three single hints (deep-link invitation, first
 * circle, dismissed join) reuse one shared view field and close only through their button
 * listeners. The tours after creating or joining a circle put four or five views into a
 * FancyShowCaseQueue, which shows them one after another. Hints are placed by giving each inflated
 * custom layout a top margin built from the current heights of the passed header and tab bar,
 * sometimes plus a fraction of the display height.
 */
package com.app.posterity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.HomeActivity;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * Bound to one Activity for its whole life; its window, resources and preferences are used by
 * every method. The methods create Views, so they belong on the main thread.
 */
public class CoachMarks {

    /**
     * Supplies the builder context, the window manager for display sizes and the strings set into
     * the hint layouts.
     */
    private Activity activity;
    /**
     * Holds the shown-flags that the methods write after building their overlays; private mode
     * keeps the file readable only by this app.
     */
    private SharedPreferences pref;
    /**
     * These fields are shared by the methods and overwritten on each call. The click listeners
     * read them when a button is tapped, not when the listener is made. If a second tour starts
     * before the first is finished, the buttons of the first tour act on the newer views.
     */
    private FancyShowCaseView fancyShowCaseView, fancyShowCaseViewCreate1, fancyShowCaseViewCreate2, fancyShowCaseViewCreate3,
            fancyShowCaseViewCreate4, fancyShowCaseViewCreate5, fancyShowCaseViewJoin1, fancyShowCaseViewJoin2, fancyShowCaseViewJoin3,
            fancyShowCaseViewJoin4;
    /**
     * Replaced on each tour call. The queue object decides which queued view is on screen; this
     * class only adds the views and starts it.
     */
    private FancyShowCaseQueue fancyShowCaseQueue;
    /**
     * The window size in pixels, captured once in the constructor; a later rotation or window
     * resize does not refresh them.
     */
    int width, height;

    /**
     * Reads the preferences and the window size once. The activity must already have a window
     * manager, which holds for a created Activity.
     */
    public CoachMarks(Activity activity) {
        this.activity = activity;
        // The same file name and mode must be used wherever these flags are read back, or the
        // reader opens a different preferences file.
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point in place with the display's width and height in pixels; the
        // Point carries nothing before this call.
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Shows one hint below the header, about halfway down the screen. The hint cannot be closed by
     * touching the overlay; only the llMain area or the OK button in the layout removes it. The
     * recyclerView argument is accepted, but this body does not read it.
     */
    public void coachMarkCircleInvitationDeepLink(final RelativeLayout rlHeader, final RecyclerView recyclerView) {

        LogM.e("coachMark call...");

        // No view is passed to focusOn, so where the hint sits on screen comes only from the
        // margin set in the inflate callback. The title is empty, so the custom layout carries all
        // the text.
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, 1)
                .customView(R.layout.coachmark_circle_invitation_deeplink, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        // MATCH_PARENT in both directions makes the overlay fill its parent, so
                        // the top margin alone decides where its content starts.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        // Place the hint below the header, roughly in the middle of the screen
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        // The metrics are read inside the callback, so a rotation before inflation
                        // is reflected. heightPixels is the display height in pixels.
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Example: a header 180 px tall on a display 2000 px high gives 180 + 24 +
                        // 1000 = 1204 px of top margin. If the header has not been laid out,
                        // getHeight returns 0 and the margin becomes 24 + 1000.
                        layoutParams.setMargins(0, rlHeader.getHeight() + 24 + displayMetrics.heightPixels / 2, 0, 0);
                        // The params go on the showcase view itself, not on the inflated child, so
                        // the whole overlay is shifted down by the margin.
                        fancyShowCaseView.setLayoutParams(layoutParams);
                        TextView textView = view.findViewById(R.id.txt_inst_circle_invitation_deeplink);
                        textView.setText(activity.getString(R.string.circle_invitation_deeplink_coachmark_label));

                        // Tapping the text area closes the hint just as the OK button does. This
                        // handler is needed because closeOnTouch(false) keeps taps on the rest of
                        // the overlay from closing it.
                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseView.removeView();
                            }
                        });

                        // removeView is called on the shared field, so the field must still hold
                        // this hint when the button is tapped.
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseView.removeView();
                            }
                        });

                    }
                })
                .closeOnTouch(false)
                .build();

        // The flags are written before show(), so they are recorded even if showing the overlay
        // fails afterwards. apply() updates the in-memory values at once and writes to disk in the
        // background.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARK, 1);
        editor.putBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, true);
        editor.apply();
        // Called after both flags are queued, so a reader in the same process already sees them
        // while the hint is on screen.
        fancyShowCaseView.show();
    }

    /**
     * Highlights the first tab of the home bottom bar with a rectangle and shows the first-time
     * circle text. It is closed through mClickListener, which hides whatever the shared field
     * holds at that moment.
     */
    public void coachMarkCircleWithNoCircle() {

        // HomeActivity.tabBotomNavigationBar is a static field that must already hold a tab bar
        // with a tab at index 0. TabLayout.getTabAt returns null for an index it does not have,
        // and getCustomView is then called on null. The custom view itself may also be null if tab
        // 0 was given no custom view.
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusOn(HomeActivity.tabBotomNavigationBar.getTabAt(0).getCustomView())
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, 1)
                .customView(R.layout.coachmark_circle_firsttime, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        TextView textView = view.findViewById(R.id.txt_inst_circle_firsttime);
                        textView.setText(activity.getString(R.string.circle_firsttime_coachmark_label));

                        // Both the text area and the OK button share one listener defined at the
                        // end of the class. They work only because fancyShowCaseView was assigned
                        // before show().
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListener);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListener);
                    }
                })
                .closeOnTouch(false)
                .build();

        // Unlike the deep-link hint, this one is shown before its flag is written. Since apply()
        // updates memory at once, the order makes no difference to readers in the same process.
        fancyShowCaseView.show();

        // Writes only the boolean first-time flag; the invitation counters are left as they were.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, true);
        editor.apply();
    }

    /**
     * Reuses the first-time layout and the first-tab focus, with different text for a dismissed
     * join. Besides the shared first-time flag, it records 3 under the invitation type key.
     */
    public void coachMarkJoinDismiss() {

        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusOn(HomeActivity.tabBotomNavigationBar.getTabAt(0).getCustomView())
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, 1)
                .customView(R.layout.coachmark_circle_firsttime, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        TextView textView = view.findViewById(R.id.txt_inst_circle_firsttime);
                        // Only the string differs from coachMarkCircleWithNoCircle; the layout,
                        // ids and closing behaviour are the same.
                        textView.setText(activity.getString(R.string.coach_mark_join_circle_dismiss));

                        view.findViewById(R.id.llMain).setOnClickListener(mClickListener);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListener);
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();

        SharedPreferences.Editor editor = pref.edit();
        // Writes the int 3 under the type key alongside the boolean, so readers of that key see
        // this path apart from the ones that write other values.
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 3);
        editor.putBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, true);
        editor.apply();
    }

    /**
     * Runs a four-step tour after the first circle is created. The margins are computed from
     * llCircle and tabBotomNavigationBar when each step's layout is inflated. The hzAlbum and
     * hzPhoto arguments are accepted, but this body does not read them.
     */
    public void coachMarkCircleCreatedFirstTime(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar,
                                                final RecyclerView hzAlbum, final RecyclerView hzPhoto) {

        // The tour steps call disableFocusAnimation and closeOnTouch(true), so a tap anywhere or
        // the OK button ends the step and the queue moves on.
        fancyShowCaseViewCreate1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        // The first step sits just under the circle header. Example: a 200 px
                        // header gives a 224 px top margin.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        // The fields are used here instead of locals because the builder result is
                        // not yet in scope when the anonymous listener is written.
                        fancyShowCaseViewCreate1.setLayoutParams(layoutParams);
                        // hide() on the field for this step only; the other steps keep their own
                        // fields and listeners.
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate1.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // The second step drops further by the tab bar height, to sit below both header and tabs.
        fancyShowCaseViewCreate2 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        // Example: a 200 px header and a 150 px tab bar give 200 + 24 + 150 = 374
                        // px.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewCreate2.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate2.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // The third step adds a quarter of the display height on top of the header and tab
        // offsets.
        fancyShowCaseViewCreate3 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_new_album, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Integer division truncates the quarter. Example: 200 + 24 + 150 + 2000 /
                        // 4 = 874 px. On a 2001 px display the quarter is still 500.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight() + (displayMetrics.heightPixels / 4), 0, 0);
                        fancyShowCaseViewCreate3.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate3.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // The last step goes back to the header-only offset, like step one, and reuses the info
        // layout that the other tours also end with.
        fancyShowCaseViewCreate4 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        // Example: a 200 px header places this step at 224 px again, above where
                        // steps two and three started.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewCreate4.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate4.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Steps show in the order they are added; swapping add calls reorders the tour without
        // changing any step's content.
        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(fancyShowCaseViewCreate1)
                .add(fancyShowCaseViewCreate2)
                .add(fancyShowCaseViewCreate3)
                .add(fancyShowCaseViewCreate4);


        // Starts the first step; the queue brings on the next one after each step is dismissed.
        fancyShowCaseQueue.show();

        // The flag is written as soon as the tour starts, not when it finishes, so leaving the
        // screen mid-tour still counts it as shown.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLECREATECOACHMARK, 2);
        editor.apply();

    }

    /**
     * Five-step version of the creation tour. It inserts a change-circle step after the first and
     * reuses the albums, new-album and info steps at the same offsets. It writes the same value,
     * 2, to the same key as coachMarkCircleCreatedFirstTime. The hzAlbum and hzPhoto arguments are
     * not read here either.
     */
    public void coachMarkNewCircleCreated(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar,
                                          final RecyclerView hzAlbum, final RecyclerView hzPhoto) {

        fancyShowCaseViewCreate1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_new_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewCreate1.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate1.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // The change-circle step keeps the header-only offset of step one; only its layout
        // differs.
        fancyShowCaseViewCreate2 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_change_circle, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewCreate2.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate2.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Same layout and tab-bar offset as step two of the first-time tour, now third in order.
        fancyShowCaseViewCreate3 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewCreate3.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate3.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Same quarter-screen offset as step three of the first-time tour. Example: 200 + 24 + 150
        // + 500 = 874 px on a 2000 px display.
        fancyShowCaseViewCreate4 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_new_album, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // The display metrics are fetched again per step, so each step uses the
                        // size at the moment it inflates.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight() + (displayMetrics.heightPixels / 4), 0, 0);
                        fancyShowCaseViewCreate4.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate4.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // A fifth field is needed here because the first-time tour stops at four views.
        fancyShowCaseViewCreate5 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewCreate5.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewCreate5.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Five views are queued, so tapping through takes five dismissals before the tour ends.
        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(fancyShowCaseViewCreate1)
                .add(fancyShowCaseViewCreate2)
                .add(fancyShowCaseViewCreate3)
                .add(fancyShowCaseViewCreate4)
                .add(fancyShowCaseViewCreate5);

        fancyShowCaseQueue.show();

        // The key and value are identical to those of the four-step tour, so readers cannot tell
        // which creation tour ran.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLECREATECOACHMARK, 2);
        editor.apply();

    }

    /**
     * Four-step tour after an invitation is accepted. circleName fills the first message, and
     * albumCount chooses the arrow and wording of the third step. It records 2 under the join key
     * using commit().
     */
    public void joinCircleNewCoachmark(final String circleName, final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar,
                                       final int albumCount) {
        // Step one sits below both header and tab bar, unlike the creation tours, whose first step
        // uses the header offset alone.
        fancyShowCaseViewJoin1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_join, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        // Example: a 200 px header and a 150 px tab bar give a 374 px top margin.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewJoin1.setLayoutParams(layoutParams);
                        TextView textView = view.findViewById(R.id.txt_inst_circle_invitation_accepted);
                        // getString with an argument formats the resource string, substituting
                        // circleName into its placeholder.
                        textView.setText(activity.getString(R.string.coach_mark_circle_invitaiton_accepted, circleName));
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin1.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // The people step keeps the same header-plus-tabs offset as step one.
        fancyShowCaseViewJoin2 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_accepted_people, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewJoin2.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin2.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // The albums step adds a third of the display height, deeper than the quarter used in the
        // creation tours.
        fancyShowCaseViewJoin3 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_accepted_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Example: 200 + 24 + 150 + 2000 / 3 truncates to 200 + 24 + 150 + 666 =
                        // 1040 px.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight() + (displayMetrics.heightPixels / 3), 0, 0);
                        fancyShowCaseViewJoin3.setLayoutParams(layoutParams);
                        TextView textView = view.findViewById(R.id.txt_inst_circle_invitation_accepted_album);
                        ImageView imageView = view.findViewById(R.id.imageArraow);
                        String message;
                        // The arrow and text depend on whether the circle already has albums
                        if (albumCount == 0) {
                            // Only a count of exactly 0 takes this branch; any other value,
                            // including a negative one, gets the right arrow and the other
                            // message.
                            imageView.setBackgroundResource(R.drawable.left_curve_arrow);
                            message = activity.getString(R.string.coach_mark_circle_invitaiton_accepted_album_no);
                        } else {
                            imageView.setBackgroundResource(R.drawable.right_curve_arrow);
                            message = activity.getString(R.string.coach_mark_circle_invitaiton_accepted_album_more);
                        }
                        // The text is set after the branch so both cases share one assignment.
                        textView.setText(message);

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin3.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Ends with the same info layout and header-only offset that the creation tours end with.
        fancyShowCaseViewJoin4 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewJoin4.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin4.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // The queue order sets the tour order: invitation, people, albums, info.
        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(fancyShowCaseViewJoin1)
                .add(fancyShowCaseViewJoin2)
                .add(fancyShowCaseViewJoin3)
                .add(fancyShowCaseViewJoin4);

        // The queue is started before the flag is stored, as in the other tours.
        fancyShowCaseQueue.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 2);
        // commit() writes to disk synchronously on the calling thread and returns whether it
        // succeeded; the result is ignored here.
        editor.commit();

    }

    /**
     * Join tour for an already joined circle, with different first-step text and people layout.
     * Step three uses the plain albums layout with no count branch, and ablumCount is accepted but
     * not read. It writes the same key and value as joinCircleNewCoachmark, but through apply().
     */
    public void joinCircleCoachmark(final String joinCurcleName, final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar,
                                    final int ablumCount) {
        fancyShowCaseViewJoin1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_join, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewJoin1.setLayoutParams(layoutParams);
                        TextView textView = view.findViewById(R.id.txt_inst_circle_invitation_accepted);
                        // Formats joinCurcleName into a different string resource than the
                        // invitation tour, though it sets the same TextView id.
                        textView.setText(activity.getString(R.string.coach_mark_join_circle_, joinCurcleName));
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin1.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // The people step uses a join-specific layout with the header-plus-tabs offset.
        fancyShowCaseViewJoin2 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_join_circle_people, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewJoin2.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin2.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Unlike the invitation tour, this albums step has no extra fraction of the display
        // height. Example: a 200 px header and a 150 px tab bar give 374 px.
        fancyShowCaseViewJoin3 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseViewJoin3.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin3.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Final info step at the header-only offset, shared with the other tours.
        fancyShowCaseViewJoin4 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseViewJoin4.setLayoutParams(layoutParams);
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseViewJoin4.hide();
                            }
                        });

                    }
                })
                .titleSize(15, 1)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        // Four steps, in the same order as the invitation tour.
        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(fancyShowCaseViewJoin1)
                .add(fancyShowCaseViewJoin2)
                .add(fancyShowCaseViewJoin3)
                .add(fancyShowCaseViewJoin4);

        fancyShowCaseQueue.show();
        // Same key and value as the invitation join tour, so a reader of the key sees 2 after
        // either one.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 2);
        editor.apply();

    }

    /**
     * Shared by the first-time and dismissed-join hints. It hides fancyShowCaseView as the field
     * stands at click time, not the view it was attached to. The field is null until one of the
     * single-hint methods has run.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If the deep-link hint is the one in the field, this hides that view.
            fancyShowCaseView.hide();
        }
    };

}
