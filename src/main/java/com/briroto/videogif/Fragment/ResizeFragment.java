/*
 * Lets the user pick the output width and height from a frame of the chosen video, then stores
 * that size in GifFragment's static fields and moves on. setupFragment wires the controls and
 * registers the fragment as MainActivity's FFmpeg callback. If Utils.prepareFrame succeeds,
 * initFragment reads the frame bitmap to seed the size and the aspect ratio m_fScale. SetWidth and
 * SetHeight parse a typed value on the keyboard's Done action and, while the lock checkbox is on,
 * derive the other side from m_fScale. RefreshUI then writes both values back into the fields.
 */
package com.briroto.videogif.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.videogif.MainActivity;
import com.briroto.videogif.R;
import com.briroto.videogif.Utils.FFMpegCallback;
import com.briroto.videogif.Utils.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

public class ResizeFragment extends BaseFragment implements FFMpegCallback {
    /**
     * Width divided by height, set once in initFragment. Later edits never change it, so the lock
     * keeps the frame's original aspect.
     */
    float m_fScale;
    /**
     * Target size in pixels; a zero width or height makes both Next controls do nothing.
     */
    int m_nWidth;
    int m_nHeight;
    /**
     * Mirrors the checkbox; when true, editing one side recomputes the other.
     */
    boolean m_bScale;
    EditText m_txtWidth;
    EditText m_txtHeight;
    CheckBox m_checkBox;
    ImageView m_imgFrame;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_resize, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View view) {
        ImageView imgBack = view.findViewById(R.id.btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backTo();
            }
        });

        ImageView imgNext = view.findViewById(R.id.btn_next);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero side is dropped silently, so GifFragment never receives an empty size.
                if (m_nWidth == 0 || m_nHeight == 0) return;

                MakeCommand(m_nWidth, m_nHeight);
            }
        });

        FancyButton btnNext = view.findViewById(R.id.lay_bottom);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_nWidth == 0 || m_nHeight == 0) return;

                MakeCommand(m_nWidth, m_nHeight);
            }
        });

        // Registers this fragment so MainActivity's FFmpeg completion reaches FFMpegCompleted
        // below.
        MainActivity.m_instance.setCallback(this);

        m_bScale = true;
        m_checkBox = view.findViewById(R.id.checkBox);
        m_txtWidth = view.findViewById(R.id.txtWidth);
        m_txtHeight = view.findViewById(R.id.txtHeight);

        // The checked state is set before the listener is attached, so the listener does not fire
        // for the initial value.
        m_checkBox.setChecked(m_bScale);
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        });

        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action commits the typed width. Digits typed without pressing Done
                // never reach m_nWidth, so Next would use the old size.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        // The watcher does nothing, which also means RefreshUI's setText calls cause no feedback
        // loop.
        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        m_imgFrame = view.findViewById(R.id.imgFrame);

        // On failure initFragment is skipped and both sides stay at their default of zero, so Next
        // stays inert.
        if( Utils.prepareFrame( Utils.m_strVideo ) == true )
        {
            initFragment();
        }
        else
        {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    void initFragment()
    {
        Bitmap b = BitmapFactory.decodeFile( Utils.m_strFrame );
        // If the frame cannot be decoded, the code falls back to 300x230, and setImageBitmap below
        // receives null, which leaves the image empty.
        if( b != null ) {
            m_nWidth = b.getWidth();
            m_nHeight = b.getHeight();
        }
        else
        {
            m_nWidth = 300;
            m_nHeight = 230;
        }

        // Example: 1920x1080 gives a scale of about 1.7778, the width branch is taken, the width
        // becomes 300 and the height becomes (int)(300/1.7778)=168. A 720x1280 frame gives 0.5625,
        // a height of 300 and a width of 168. A square frame takes the else branch and becomes
        // 300x300.
        m_fScale = (float)m_nWidth / m_nHeight;

        // fit the longer side to 300 while keeping the aspect ratio
        if( m_nWidth > m_nHeight ) {
            m_nWidth = 300;
            m_nHeight = (int)(m_nWidth / m_fScale);
        }
        else {
            m_nHeight = 300;
            m_nWidth = (int)(m_nHeight * m_fScale);
        }

        m_imgFrame.setImageBitmap(b);

        RefreshUI();
    }

    /**
     * No job is started here; the size travels to the next screen only through GifFragment's
     * static fields before nextTo creates it.
     */
    public void MakeCommand( int width, int height ) {
        GifFragment.m_nWidth = width;
        GifFragment.m_nHeight = height;

        nextTo();
    }

    @Override
    public void FFMpegCompleted(final boolean bSuccess, String output) {
        if( Utils.saveTempVideo() )
        {
            nextTo();
        }
    }

    void backTo() {
        MainActivity.m_instance.replaceFragment( new CropFragment(), 2, false);
    }

    void nextTo() {
        MainActivity.m_instance.replaceFragment( new GifFragment(), 1, false);
    }

    void SetWidth()
    {
        String strWidth = m_txtWidth.getText().toString();
        // Example with the lock on and a scale of 1.7778: typing 600 gives a height of
        // (int)(600/1.7778)=337.
        m_nWidth = Utils.StringToInt(strWidth);

        if( m_bScale )
        {
            m_nHeight = (int)(m_nWidth / m_fScale);
        }

        RefreshUI();
    }

    void SetHeight()
    {
        String strHeight = m_txtHeight.getText().toString();
        // Example with the lock on and a scale of 1.7778: typing 400 gives a width of
        // (int)(400*1.7778)=711.
        m_nHeight = Utils.StringToInt(strHeight);

        if( m_bScale )
        {
            m_nWidth = (int)(m_nHeight * m_fScale);
        }

        RefreshUI();
    }

    void RefreshUI()
    {
        // Rewrites both fields so they show the derived side and the parsed value of the edited
        // side.
        m_txtWidth.setText(Utils.IntToString(m_nWidth));
        m_txtHeight.setText(Utils.IntToString(m_nHeight));
    }

    private void hideKeyboard() {
        // The height field's window token also serves the width field, since both sit in the same
        // window.
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The system Back key goes to the same place as the on-screen back arrow.
        backTo();
    }
}
