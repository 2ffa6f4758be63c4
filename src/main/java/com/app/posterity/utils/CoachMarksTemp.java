/*
 * Builds and shows FancyShowCaseView overlays that explain parts of the app, each from its own
 * layout resource, and records in the private "MyPref" preferences that a walkthrough was shown.
 * The single-step methods show one overlay that closes when the inflated llMain area or button_ok
 * is clicked. The chained methods use those same clicks to close the current overlay and call the
 * next method, so one call to the first step runs a whole series. Every method except the two join
 * methods stores its overlay in the shared fancyShowCaseView field, and the click handlers read
 * that field at click time. The join methods build four overlays up front and play them through a
 * FancyShowCaseQueue. Vertical placement comes from a top margin built from the heights of the
 * views passed in, a fixed 24 px, and screen dimensions.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.HomeActivity;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * Holds one activity and the display size measured at construction. coachMarkCircleWithNoCircle
 * and coachMarkJoinDismiss also read HomeActivity's static tab bar rather than a passed-in view.
 */
public class CoachMarksTemp {
    /**
     * Private "MyPref" preferences opened in the constructor. Most methods write their PrefKey
     * flags with apply; joinCircleNewCoachmark uses commit instead.
     */
    private SharedPreferences pref;
    private Activity activity;
    /**
     * Overlay most recently built by a non-queue method, and each such method overwrites it. Every
     * click listener here, including mClickListener, acts on whatever this field holds when the
     * click happens, not on the overlay it was created for.
     */
    private FancyShowCaseView fancyShowCaseView;
    /**
     * Queue from the last join walkthrough; each join method replaces it with a new four-part
     * queue.
     */
    private FancyShowCaseQueue fancyShowCaseQueue;
    /**
     * Display size in pixels, measured once in the constructor and never refreshed, for example
     * after a rotation. width / 2 is used as a vertical offset in two album steps.
     */
    int width, height;

    /**
     * Keeps the activity and reads the default display size into width and height before any
     * overlay is built.
     */
    public CoachMarksTemp(Activity mActivity) {
        activity = mActivity;
        // MODE_PRIVATE limits the "MyPref" file to this app; every flag written in this class goes
        // to this one file.
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getSize fills the Point in place with pixel dimensions. For example, a 1080 x 1920
        // display leaves width = 1080 and height = 1920.
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Shows one overlay explaining a circle invitation opened through a deep link. The
     * recyclerView argument is only checked for null. When it is present, the overlay is pushed
     * below the header and half the screen; when it is null, the overlay keeps its default
     * placement. The int flag 1 is written before show is called.
     */
    public void coachMarkCircleInvitationDeepLink(final RelativeLayout rlHeader, final RecyclerView recyclerView) {
        LogM.e("coachMark call...");
        // No focusOn target is given, unlike coachMarkCircleWithNoCircle, so placement relies on
        // the margin set in the inflate callback.
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_invitation_deeplink, new OnViewInflateListener() {
                    // The margin math runs inside this callback, so view heights are read when the
                    // custom layout is inflated, not when the builder is set up.
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        // The margin is applied only when a list is passed; a null list skips the
                        // whole block.
                        if (recyclerView != null) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            // Screen height is read fresh here from the display metrics, not taken
                            // from the cached height field.
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            // Top margin in pixels = header height + 24 + half the screen height.
                            // A 168 px header on a 1920 px screen gives 168 + 24 + 960 = 1152. If
                            // rlHeader has not been laid out yet, getHeight returns 0 and only 24
                            // + 960 remains.
                            layoutParams.setMargins(0, rlHeader.getHeight() + 24 + metrics.heightPixels / 2, 0, 0);
                            // The params are set on the showcase view itself rather than on the
                            // inflated content view.
                            fancyShowCaseView.setLayoutParams(layoutParams);
                        }
                        ((TextView) view.findViewById(R.id.txt_inst_circle_invitation_deeplink)).setText(activity.getString(R.string.circle_invitation_deeplink_coachmark_label));
                        // Both llMain and button_ok dismiss the overlay, because
                        // closeOnTouch(false) below keeps a plain touch from closing it.
                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        // Stores the value 1 under the deep-link key. apply writes it to disk asynchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARK, 1);
        editor.apply();

        fancyShowCaseView.show();
    }

    /**
     * Shows one overlay focused on the custom view of the first tab of HomeActivity's static
     * bottom bar and marks the first-time circle tip as shown. That static tab bar must be set and
     * must have a tab at index 0, because getTabAt returns null for a missing index and the
     * chained getCustomView call would then throw.
     */
    public void coachMarkCircleWithNoCircle() {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusOn(HomeActivity.tabBotomNavigationBar.getTabAt(0).getCustomView())
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_firsttime, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        ((TextView) view.findViewById(R.id.txt_inst_circle_firsttime)).setText(activity.getString(R.string.circle_firsttime_coachmark_label));

                        // Uses the shared mClickListener, which removes whatever overlay
                        // fancyShowCaseView holds when clicked. That is this overlay only as long
                        // as no other method has replaced the field in the meantime.
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListener);

                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListener);
                    }
                })
                .closeOnTouch(false)
                .build();

        // Unlike the deep-link method, the boolean flag is written after show is called.
        fancyShowCaseView.show();

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, true);
        editor.apply();
    }

    /**
     * Reuses the first-time circle layout with a different message to explain dismissing a join.
     * It focuses on the same first tab and records type 3 under the invitation type key. It has
     * the same precondition on HomeActivity's static tab bar as coachMarkCircleWithNoCircle.
     */
    public void coachMarkJoinDismiss() {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("").focusOn(HomeActivity.tabBotomNavigationBar.getTabAt(0).getCustomView())
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_firsttime, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        ((TextView) view.findViewById(R.id.txt_inst_circle_firsttime)).setText(activity.getString(R.string.coach_mark_join_circle_dismiss));

                        view.findViewById(R.id.llMain).setOnClickListener(mClickListener);

                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListener);
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();

        SharedPreferences.Editor editor = pref.edit();
        // Value 3 overwrites any type stored earlier under this key.
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 3);
        editor.apply();
    }



    /**
     * First of four chained overlays shown after a first circle is created. Each click on llMain
     * or button_ok removes the current overlay and calls the next step, so the series runs circle
     * created, albums tab, new album, then circle info. Only the final step writes a preference
     * flag, so a series that stops part way records nothing.
     */
    public void coachMarkCircleCreatedFirstTime(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar, RecyclerView firstRecyclerView, RecyclerView secondRecyclerView) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        // A fresh MATCH_PARENT params object is made on each inflation, so only
                        // the top margin differs from full-screen placement.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        // Top margin is llCircle's height plus 24 px, which places the overlay
                        // just under the circle header. A 168 px header gives 192.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);


                        // llCircle and tabBotomNavigationBar are passed on unchanged, so every
                        // later step measures the same views.
                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The overlay must be removed before the next step is built. The
                                // next method reassigns fancyShowCaseView and shows the new
                                // overlay, so calling removeView afterwards would remove the new
                                // overlay instead.
                                fancyShowCaseView.removeView();

                                coachMarkAlbumsTabCircleCreatedFirstTime(llCircle, tabBotomNavigationBar);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkAlbumsTabCircleCreatedFirstTime(llCircle, tabBotomNavigationBar);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Second step of the first-time chain. It explains the albums tab, sits lower than the header
     * by the tab bar height plus half the display width, and then hands off to the new-album step.
     */
    public void coachMarkAlbumsTabCircleCreatedFirstTime(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        // Top margin = llCircle height + 24 + tab bar height + width / 2, using
                        // the width cached in the constructor. For example, 168 + 24 + 144 + 1080
                        // / 2 = 876 px. Integer division drops the half pixel when the width is
                        // odd.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight() + width / 2, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkNewAlbumCircleCreatedFirstTime(llCircle, tabBotomNavigationBar);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkNewAlbumCircleCreatedFirstTime(llCircle, tabBotomNavigationBar);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Third step of the first-time chain. It places the new-album overlay at half the current
     * screen height, without regard to the header, and then hands off to the info step.
     */
    public void coachMarkNewAlbumCircleCreatedFirstTime(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_new_album, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Only the screen height counts here: heightPixels 1920 gives a 960 px top
                        // margin.
                        layoutParams.setMargins(0, metrics.heightPixels / 2, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                // The tab bar is not needed after this step, so only llCircle is
                                // passed on.
                                coachMarkInfoCircleCreatedFirstTime(llCircle);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkInfoCircleCreatedFirstTime(llCircle);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Final step of the first-time chain. It shows circle info under the header, ends the series,
     * and writes 2 under the circle-create key.
     */
    public void coachMarkInfoCircleCreatedFirstTime(final RelativeLayout llCircle) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calls hide instead of removeView and starts no further step, so
                                // the chain stops here.
                                fancyShowCaseView.hide();
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.hide();
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
        // The flag is written right after the last step is shown, not when it is dismissed.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLECREATECOACHMARK, 2);
        editor.apply();
    }




    /**
     * First of five chained overlays for a newly created circle: new circle, change circle,
     * albums, new album, then info. Both lists are passed on to the change-circle step; after
     * that, only llCircle and the tab bar travel along the chain.
     */
    public void coachMarkNewCircleCreated(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar, final RecyclerView recyclerView, final RecyclerView circleDocumentaryFragmentrecyclerView) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_new_circle_created, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        // Same header-based offset as the first-time chain: llCircle height plus
                        // 24 px.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);


                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                // All four arguments are forwarded, so the next step receives the
                                // same views.
                                coachMarkChangeCircleCreated(llCircle, tabBotomNavigationBar, recyclerView, circleDocumentaryFragmentrecyclerView);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkChangeCircleCreated(llCircle, tabBotomNavigationBar, recyclerView, circleDocumentaryFragmentrecyclerView);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Second step of the new-circle chain. It explains switching circles under the circle header,
     * then continues to the albums step.
     */
    public void coachMarkChangeCircleCreated(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar, RecyclerView firstRecyclerView, RecyclerView secondRecyclerView) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_change_circle, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);


                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleAlbumsCreated(llCircle, tabBotomNavigationBar);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleAlbumsCreated(llCircle, tabBotomNavigationBar);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }



    /**
     * Third step of the new-circle chain. It reuses the first-time albums layout but drops the
     * width / 2 offset, so it sits directly below the header and tab bar.
     */
    public void coachMarkCircleAlbumsCreated(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        // Top margin = llCircle height + 24 + tab bar height. For example, 168 +
                        // 24 + 144 = 336 px.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleNewAlbumCreated(llCircle, tabBotomNavigationBar);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleNewAlbumCreated(llCircle, tabBotomNavigationBar);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Fourth step of the new-circle chain. It uses the first-time new-album layout but positions
     * it by header, tab bar and half the cached display width, not by half the screen height.
     */
    public void coachMarkCircleNewAlbumCreated(final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_new_album, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Same formula as the first-time albums step: 168 + 24 + 144 + 540 = 876
                        // px on a 1080 px wide display.
                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight() + width / 2, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleInfoCreated(llCircle);
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.removeView();

                                coachMarkCircleInfoCreated(llCircle);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
    }

    /**
     * Last step of the new-circle chain. It matches coachMarkInfoCircleCreatedFirstTime in layout,
     * placement and flag, writing 2 under the circle-create key when shown.
     */
    public void coachMarkCircleInfoCreated(final RelativeLayout llCircle) {
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                        fancyShowCaseView.setLayoutParams(layoutParams);

                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ends the chain with hide; no next step is called.
                                fancyShowCaseView.hide();
                            }
                        });

                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fancyShowCaseView.hide();
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLECREATECOACHMARK, 2);
        editor.apply();
    }



    /**
     * Shows a four-part walkthrough after joining a circle: a join message naming the circle, then
     * people, albums and circle info. The overlays are built up front and played by a
     * FancyShowCaseQueue in the order added. closeOnTouch(true) lets a touch close each part so
     * the queue moves on. The fancyShowCaseView field is never touched, so mClickListener and the
     * single-step methods are unaffected.
     */
    public void joinCircleNewCoachmark(final String joinedCircleName, final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        FancyShowCaseView showView1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_join, new OnViewInflateListener() {
                    // Offsets the content below the header and tab bar, and fills the message with
                    // joinedCircleName through getString's format arguments.
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        // Here the margins go on the inflated content view, not on the showcase
                        // view, so only the inflated content is offset.
                        view.setLayoutParams(layoutParams);
                        ((TextView) view.findViewById(R.id.txt_inst_circle_invitation_accepted)).setText(activity.getString(R.string.coach_mark_circle_invitaiton_accepted, joinedCircleName));
                    }
                })
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // Second part explains circle members. Its title gravity is bottom-centered, though the
        // title text is empty.
        FancyShowCaseView showView2 = new FancyShowCaseView.Builder(activity)
                .title("").disableFocusAnimation().customView(R.layout.coachmark_circle_invitation_accepted_people, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        view.setLayoutParams(layoutParams);
                    }
                }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .closeOnTouch(true)
                .build();

        // Third part explains albums, with text from a fixed string resource that takes no circle
        // name.
        FancyShowCaseView showView3 = new FancyShowCaseView.Builder(activity)
                .title("").disableFocusAnimation().customView(R.layout.coachmark_circle_invitation_accepted_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        view.setLayoutParams(layoutParams);
                        ((TextView) view.findViewById(R.id.txt_inst_circle_invitation_accepted_album)).setText(activity.getString(R.string.coach_mark_circle_invitaiton_accepted_album_more));
                    }
                }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .closeOnTouch(true)
                .build();

         // Fourth part reuses the circle-info layout that ends the chained walkthroughs.
         FancyShowCaseView showView4 = new FancyShowCaseView.Builder(activity)
                 .title("").disableFocusAnimation().customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                     @Override
                     public void onViewInflated(@NonNull View view) {
                         FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                         // The info part is offset only by the header and 24 px, without the tab
                         // bar height.
                         layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                         view.setLayoutParams(layoutParams);
                     }
                 }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                 .focusShape(FocusShape.RECTANGLE)
                 .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                 .closeOnTouch(true)
                 .build();

        // The order of the add calls is the order in which the parts appear.
        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(showView1)
                .add(showView2)
                .add(showView3)
                .add(showView4);

        // Starts the queue with showView1.
        fancyShowCaseQueue.show();

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 2);
        // commit writes the flag synchronously. Value 2 matches what joinCircleCoachmark writes,
        // so either method marks the join walkthrough the same way.
        editor.commit();

    }

    /**
     * Same queued four-part join walkthrough as joinCircleNewCoachmark, writing the same flag
     * value 2. Its second and third parts use the coachmark_join_circle_people and
     * coachmark_circle_albums layouts, and the albums part sets no text in code.
     */
    public void joinCircleCoachmark(final String joinedCircleName, final RelativeLayout llCircle, final TabLayout tabBotomNavigationBar) {
        FancyShowCaseView showView1 = new FancyShowCaseView.Builder(activity)
                .title("")
                .disableFocusAnimation()
                .customView(R.layout.coachmark_circle_invitation_join, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        view.setLayoutParams(layoutParams);
                        ((TextView) view.findViewById(R.id.txt_inst_circle_invitation_accepted)).setText(activity.getString(R.string.coach_mark_circle_invitaiton_accepted, joinedCircleName));
                    }
                })
                .titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .closeOnTouch(true)
                .build();

        // People part uses a layout of its own rather than the accepted-people one.
        FancyShowCaseView showView2 = new FancyShowCaseView.Builder(activity)
                .title("").disableFocusAnimation().customView(R.layout.coachmark_join_circle_people, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        view.setLayoutParams(layoutParams);
                    }
                }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .closeOnTouch(true)
                .build();

        // Albums part reuses the layout of the chained albums steps and, unlike
        // joinCircleNewCoachmark, sets no text on it.
        FancyShowCaseView showView3 = new FancyShowCaseView.Builder(activity)
                .title("").disableFocusAnimation().customView(R.layout.coachmark_circle_albums, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        layoutParams.setMargins(0, llCircle.getHeight() + 24 + tabBotomNavigationBar.getHeight(), 0, 0);
                        view.setLayoutParams(layoutParams);
                    }
                }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .closeOnTouch(true)
                .build();

        FancyShowCaseView showView4 = new FancyShowCaseView.Builder(activity)
                .title("").disableFocusAnimation().customView(R.layout.coachmark_circle_info, new OnViewInflateListener() {
                     @Override
                     public void onViewInflated(@NonNull View view) {
                         FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                         layoutParams.setMargins(0, llCircle.getHeight() + 24, 0, 0);
                         view.setLayoutParams(layoutParams);
                     }
                 }).titleSize(15, TypedValue.COMPLEX_UNIT_DIP)
                .focusShape(FocusShape.RECTANGLE)
                .titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .closeOnTouch(true)
                .build();

        fancyShowCaseQueue = new FancyShowCaseQueue()
                .add(showView1)
                .add(showView2)
                .add(showView3)
                .add(showView4);

        fancyShowCaseQueue.show();

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 2);
        // Saves the flag with apply, asynchronously, unlike the commit in joinCircleNewCoachmark.
        editor.apply();

    }
    /**
     * Shared dismiss listener for the single-step overlays. The field initializer runs before the
     * constructor body, so the listener exists before any method is called. At click time it
     * removes the overlay held in fancyShowCaseView.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.removeView();
        }
    };
}
