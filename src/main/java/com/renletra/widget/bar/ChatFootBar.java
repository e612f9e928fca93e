/*
 * Drives a chat input bar: a text field, a send button and a function panel beneath them that can
 * show an emoticon grid, a tool grid or a strip of photos waiting to be sent. Clicks on the face,
 * tool, text and send views all go through one listener, and every panel change goes through
 * setMode, which records the old mode, shows or hides the keyboard, sets the panel height and
 * swaps the panel's single child view. The face and photo bars are built on first use and then
 * reused. The static previewing flag is shared between the touch listener that shows an animated
 * emoticon preview and the worker threads that keep redrawing it, and release clears it when the
 * page closes.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.renletra.manager.ChatManager;
import com.renletra.album.PhotoFolder;
import com.renletra.core.EmotionHelper;
import com.renletra.core.SpannableBuilder;
import com.renletra.misc.DisplayUtil;
import com.renletra.misc.Logger;
import com.renletra.widget.BarItem;
import com.renletra.widget.CCEditText;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.EmotionView;
import com.renletra.widget.ItemClickListener;
import com.renletra.widget.ItemTouchListener;
import com.renletra.widget.PhotoPicker;
import com.renletra.widget.PhotoTipDialog;

import java.io.File;
import java.util.ArrayList;

public class ChatFootBar
{
    /**
     * Shared by all instances; each redraw thread started in the face touch listener reads it
     * after every sleep and ends once it is false.
     */
    private static boolean previewing = false;
    /**
     * Height of an open panel before setPanelHeight passes it through DisplayUtil.dipToPx; being
     * static and public, one value applies to every bar.
     */
    public static int panelHeight = 180;
    private Activity activity = null;

    private RelativeLayout inputBar = null;
    private boolean inputEnabled = false;

    private ImageButton faceButton = null;
    private boolean pendingFlag = false;

    private ImageButton toolButton = null;
    private CCEditText editText = null;

    private LinearLayout functionLayout = null;
    private FaceAdapter faceBar = null;
    private ToolAdapter toolBar = null;
    private TextView sendButton = null;


    private PhotoPrepareBar photoBar = null;
    private RelativeLayout facePreview = null;

    private TextView facePreviewText = null;

    private EmotionView emotionView = null;

    /**
     * Values kept in curMode; only FACE, TOOL and PHOTO count as an open panel in isPanelOpen.
     */
    private static final int MODE_NONE = -1;
    private static final int MODE_TEXT = 0;
    private static final int MODE_FACE = 1;
    private static final int MODE_TOOL = 2;
    private static final int MODE_PHOTO = 3;
    private int curMode = MODE_NONE;
    private SendCallback sendCallback;
    private PhotoPicker.PhotoPathListener photoListener;
    private CCResizeLayout resizeLayout;

    /**
     * Set by setMode to the mode that the new one replaces.
     */
    private int lastMode = MODE_NONE;

    /**
     * Items shown in the tool grid; updateTools rebuilds this list and refreshToolBar hands it to
     * the tool adapter.
     */
    private ArrayList<BarItem> tools = null;
    private ToolItem photoTool;
    private ToolItem cameraTool;
    private ToolItem atTool;
    private EmotionHelper emotionHelper;

    /**
     * Finds the views in the activity's own layout, registers this bar with the edit text and the
     * ChatManager singleton, then builds the tools with photo and @ both shown; listeners are
     * attached last, once every view field is set.
     */
    public ChatFootBar(Activity activity, CCResizeLayout resizeLayout, SendCallback sendCallback, PhotoPicker.PhotoPathListener photoListener)
    {
        this.activity = activity;
        this.resizeLayout = resizeLayout;

        this.inputBar = (RelativeLayout) activity.findViewById(R.id.input_bar);

        this.faceButton = (ImageButton) activity.findViewById(R.id.face);
        this.toolButton = (ImageButton) activity.findViewById(R.id.tool);
        this.editText = (CCEditText) activity.findViewById(R.id.edit_msg);

        this.functionLayout = (LinearLayout) activity.findViewById(R.id.function);

        this.facePreview = (RelativeLayout) activity.findViewById(R.id.rl_face_preview);
        this.facePreviewText = (TextView) activity.findViewById(R.id.tv_face_sign);
        this.emotionView = (EmotionView) activity.findViewById(R.id.gifview_image);
        this.sendButton = (TextView) activity.findViewById(R.id.send);

        this.emotionHelper = new EmotionHelper(activity);

        this.editText.setChatFootBar(this);
        ChatManager.getInstance().setFootBar(this);

        this.sendCallback = sendCallback;

        this.photoListener = photoListener;

        initTools();
        updateTools(false, false);
        initListeners();
    }


    /**
     * Same setup as the other constructor, except the views are found inside the given view v
     * instead of the activity's layout.
     */
    public ChatFootBar(Activity activity, View v, CCResizeLayout resizeLayout, SendCallback sendCallback, PhotoPicker.PhotoPathListener photoListener)
    {
        this.activity = activity;
        this.resizeLayout = resizeLayout;

        this.inputBar = (RelativeLayout) v.findViewById(R.id.input_bar);

        this.faceButton = (ImageButton) v.findViewById(R.id.face);
        this.toolButton = (ImageButton) v.findViewById(R.id.tool);
        this.editText = (CCEditText) v.findViewById(R.id.edit_msg);

        this.functionLayout = (LinearLayout) v.findViewById(R.id.function);

        this.facePreview = (RelativeLayout) v.findViewById(R.id.rl_face_preview);
        this.facePreviewText = (TextView) v.findViewById(R.id.tv_face_sign);
        this.emotionView = (EmotionView) v.findViewById(R.id.gifview_image);
        this.sendButton = (TextView) v.findViewById(R.id.send);

        this.emotionHelper = new EmotionHelper(activity);

        this.editText.setChatFootBar(this);
        ChatManager.getInstance().setFootBar(this);

        this.sendCallback = sendCallback;

        this.photoListener = photoListener;

        initTools();
        updateTools(false, false);
        initListeners();
    }

    private void initListeners()
    {
        // One listener serves all four views and tells them apart by identity, so a view not
        // listed here does nothing.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == faceButton)
                {
                    toggleFace();
                }
                else if (v == toolButton)
                {
                    toggleTool();
                }
                else if (v == editText)
                {
                    showTextInput();
                }
                else if (v == sendButton)
                {
                    sendText();
                }
            }
        };

        editText.setOnClickListener(listener);
        toolButton.setOnClickListener(listener);
        faceButton.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
    }

    /**
     * Passes the text to the callback as it stands, with no empty check here, then clears the
     * field; whether the button can be clicked at all is decided by updateSendButton and
     * setSendEnabled.
     */
    public void sendText()
    {
        sendCallback.onSend(editText.getText().toString());
        editText.clearText();
    }

    /**
     * Re-evaluates the send button against the current text.
     */
    public void onInputChanged()
    {
        updateSendButton();
    }
    /**
     * 切换表情条
     */
    private void toggleFace()
    {
        // A second tap on the face button closes the panel; from any other mode it opens the
        // emoticon grid.
        if (curMode == MODE_FACE)
        {
            setMode(MODE_NONE);
        }
        else
        {
            setMode(MODE_FACE);
        }
    }

    /**
     * 切换功能条
     */
    private void toggleTool()
    {
        // Same toggle as the face button, for the tool grid.
        if (curMode == MODE_TOOL)
        {
            setMode(MODE_NONE);
        }
        else
        {
            setMode(MODE_TOOL);
        }
    }

    /**
     * Going through MODE_NONE first hides the keyboard and clears the edit text's focus, so the
     * PHOTO branch does not stop early at its keyboard check and the photo strip is always built;
     * lastMode ends as MODE_NONE.
     */
    public void showPhotoPanel()
    {
        setMode(MODE_NONE);
        setMode(MODE_PHOTO);
    }

    /**
     * curMode is set before any branch runs, so even a branch that stops early leaves the new mode
     * recorded.
     */
    public void setMode(int mode)
    {
        lastMode = curMode;
        curMode = mode;
        switch (mode)
        {
            case MODE_TOOL:
                // With the keyboard up, this call only hides it and returns, leaving the panel as
                // it was while curMode is already TOOL; the grid is built by a later setMode with
                // the same mode, for example through reapplyMode.
                if ((editText.isFocused()) && (resizeLayout.isKeyboardShown()))
                {
                    hideKeyboard();

                    Logger.log("ChatFootBar hideInputMethod");
                    break;
                }


                editText.setHint("");
                toolButton.setImageResource(R.drawable.sdk_chat_tool_collapse_bg);
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.sdk_chat_face_bg);

                hideKeyboard();

                setPanelHeight(ChatFootBar.panelHeight);

                functionLayout.removeAllViews();

                // Without touch focus, a tap on the field reaches the click listener directly,
                // which calls showTextInput; showKeyboard turns touch focus back on.
                editText.setFocusableInTouchMode(false);
                // Hands the current tools list to the grid before its view is attached.
                refreshToolBar();
                functionLayout.addView(toolBar.getView());
                break;
            case MODE_TEXT:
                // Keyboard first, then the panel is collapsed; resetPanel leaves curMode alone
                // here because it is already TEXT.
                showKeyboard();
                resetPanel();

                break;
            case MODE_FACE:
                // Same keyboard check as the tool branch: a first request while typing only closes
                // the keyboard.
                if ((editText.isFocused()) && (resizeLayout.isKeyboardShown()))
                {
                    hideKeyboard();

                    Logger.log("ChatFootBar hideInputMethod");
                    break;
                }

                this.editText.setHint("");

                hideKeyboard();

                setPanelHeight(ChatFootBar.panelHeight);

                functionLayout.removeAllViews();

                editText.setFocusableInTouchMode(false);
                toolButton.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
                faceButton.setVisibility(View.VISIBLE);
                faceButton.setImageResource(R.drawable.sdk_chat_face_bg);
                // Builds the emoticon grid only on the first call; later calls reattach the same
                // view.
                initFaceBar();
                functionLayout.addView(faceBar.getView());
                break;
            case MODE_NONE:
                hideKeyboard();
                resetPanel();
                break;
            case MODE_PHOTO:
                // Unlike the face and tool branches, hideKeyboard is not called after this check,
                // since the keyboard has already been ruled out when the field has focus.
                if ((editText.isFocused()) && (resizeLayout.isKeyboardShown()))
                {
                    hideKeyboard();

                    Logger.log("ChatFootBar hideInputMethod");
                    break;
                }

                this.editText.setHint("");


                setPanelHeight(ChatFootBar.panelHeight);

                functionLayout.removeAllViews();

                editText.setFocusableInTouchMode(false);

                initPhotoBar();

                functionLayout.addView(photoBar.getRootView());
                refreshPhotos();

                // With photos already chosen, sending is allowed even while the text field is
                // empty.
                if (photoBar.getPhotoCount() > 0)
                {
                    setSendEnabled(true);
                }
                else
                {
                    setSendEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Redraws only once the photo strip has been built, that is after the photo panel has opened
     * at least once.
     */
    public void refreshPhotos()
    {
        if (photoBar != null)
        {
            photoBar.refresh();
        }
    }

    /**
     * The page closes: the preview stops, and the panel and keyboard close.
     */
    public void release()
    {
        setPreviewing(false);
        setMode(MODE_NONE);
    }

    /**
     * Static, so it controls the redraw threads of every bar.
     */
    public static void setPreviewing(boolean previewing)
    {
        ChatFootBar.previewing = previewing;
    }

    /**
     * The panel's layout params must be RelativeLayout ones or the cast fails; a height of 0
     * collapses the panel.
     */
    private void setPanelHeight(int height)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) functionLayout.getLayoutParams();
        layoutParams.height = DisplayUtil.dipToPx(height, activity);
        functionLayout.setLayoutParams(layoutParams);
    }

    public void hideKeyboard()
    {
        // Focus is cleared first so that the isFocused checks in setMode see the keyboard as gone.
        editText.clearFocus();
        InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard()
    {
        // Touch focus must be back on before requestFocus, because the panel modes turn it off.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Collapses the panel without touching the keyboard. curMode drops to NONE only from FACE or
     * TOOL; TEXT and PHOTO are kept as they are.
     */
    public void resetPanel()
    {
        if (curMode == MODE_TOOL)
        {
            curMode = MODE_NONE;
        }

        if (curMode == MODE_FACE)
        {
            curMode = MODE_NONE;
        }

        setPanelHeight(0);
        editText.setHint("");
        toolButton.setImageResource(R.drawable.sdk_chat_tool_expand_bg);
        faceButton.setVisibility(View.VISIBLE);
        faceButton.setImageResource(R.drawable.sdk_chat_face_bg);

        functionLayout.removeAllViews();
    }

    /**
     * resetPanel runs while curMode still holds the old mode, so an open face or tool panel is
     * marked closed before setMode moves to TEXT.
     */
    private void showTextInput()
    {
        resetPanel();
        setMode(MODE_TEXT);
    }

    private void initFaceBar()
    {
        if (faceBar == null)
        {
            faceBar = new FaceAdapter(activity);

            faceBar.setOnItemClickListener(new ItemClickListener()
            {
                @Override
                public void onItemClick(BarItem item)
                {
                    FaceAdapter.FaceItem facesItem = (FaceAdapter.FaceItem) item;

                    switch (facesItem.getType())
                    {
                        case FaceAdapter.FaceItem.FACE:
                            // A tapped emoticon goes in at the caret as a span whose text is its
                            // folder name in brackets, for example a folder named smile becomes
                            // [smile]; if formatSpan returns null nothing is inserted.
                            int index = editText.getSelectionStart();
                            Editable editable = editText.getEditableText();

                            PhotoFolder photoFolder = facesItem.getEmoticon();
                            SpannableBuilder spanBuilder = emotionHelper.getSpannableBuilder();
                            SpannableString spanStr = spanBuilder.createSpan(String.valueOf(photoFolder.folderId), "[" + photoFolder.folderName + "]");

                            spanStr = spanBuilder.formatSpan(spanStr);
                            if (spanStr != null)
                            {
                                editable.insert(index, spanStr);
                            }

                            break;
                        case FaceAdapter.FaceItem.DEL:
                            editText.deleteChar();
                            break;
                        case FaceAdapter.FaceItem.SEND:
                            editText.submit(false);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Pressing an emoticon shows its animated preview near the finger; releasing hides it.
            faceBar.setOnItemTouchListener(new ItemTouchListener()
            {
                @Override
                public void onItemTouch(BarItem item, int x, int y, boolean pressed)
                {
                    FaceAdapter.FaceItem curItem = (FaceAdapter.FaceItem) item;

                    switch (curItem.getType())
                    {
                        case FaceAdapter.FaceItem.FACE:
                            PhotoFolder data = curItem.getEmoticon();

                            emotionView.setFrames(data.images, data.indexMap);

                            // Created in the touch callback, so it delivers to that thread's
                            // looper, letting the worker thread below drive the view's frame
                            // changes through it.
                            final Handler handler = new Handler()
                            {
                                @Override
                                public void dispatchMessage(Message msg)
                                {
                                    emotionView.invalidate();
                                    emotionView.nextFrame();
                                }
                            };

                            facePreviewText.setText(data.folderName);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(facePreview
                                    .getLayoutParams());
                            // The preview is placed at the touch point, shifted up by 20.
                            params.setMargins(x, y - 20, 0, 0);
                            facePreview.setLayoutParams(params);

                            // The flag is set before the thread starts, so a press keeps threads
                            // running while a release makes every running thread stop at its next
                            // check.
                            setPreviewing(pressed);
                            if (pressed)
                            {
                                facePreview.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                facePreview.setVisibility(View.GONE);
                            }

                            // Keeps redrawing the preview about 30 times a second while previewing is on
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // Each touch event that reaches here starts another thread;
                                    // after a release the flag is false, so each thread ends
                                    // within about one 33 ms sleep.
                                    for (; ; )
                                    {
                                        SystemClock.sleep(33L);
                                        if (previewing)
                                        {
                                            handler.sendMessage(handler.obtainMessage());
                                        }
                                        else
                                        {
                                            break;
                                        }
                                    }
                                }
                            }.start();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the three tool items; only photo goes into the list here, and updateTools then sets
     * the shown list to photo and @ as its flags allow.
     */
    private void initTools()
    {
        tools = new ArrayList<>();
        photoTool = new ToolItem(activity.getString(R.string.photo), R.drawable.sdk_tool_picture_bg, new ToolAdapter.ToolClickListener()
        {
            @Override
            public void onToolClick(ToolItem item)
            {
                // With photos already chosen, the tap shows the strip of chosen photos instead of
                // opening the picker.
                if (ChatManager.getInstance().getPhotoRepository().getSelectedCount() > 0)
                {
                    showPhotoPanel();
                }
                else
                {
                    PhotoPicker.show(activity, activity.getWindow().getDecorView(), photoListener);
                }
            }
        }, true);
        cameraTool = new ToolItem(activity.getString(R.string.take_photo), R.drawable.sdk_tool_photo_bg, new ToolAdapter.ToolClickListener()
        {
            @Override
            public void onToolClick(ToolItem item)
            {
                // Goes no further when requestCameraPermission returns false.
                if (!PermissionRequester.requestCameraPermission(activity))
                {
                    return;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    try
                    {
                        // Photos are saved in a cache folder at the root of external storage,
                        // created on first use.
                        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "cache" + File.separator;
                        File filePathFile = new File(filePath);
                        if (!filePathFile.exists())
                        {
                            filePathFile.mkdirs();
                        }

                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The name is p followed by the current time in milliseconds and .jpg; the
                        // listener gets this bare name before the camera activity starts.
                        String photoName= "p" + System.currentTimeMillis() + ".jpg";
                        photoListener.onPathSelected(photoName);
                        Uri uri = Uri.fromFile(new File(filePathFile,photoName));
                        intent.putExtra(android.provider.MediaStore.Images.Media.ORIENTATION, 0);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);

                        // Request code 1 marks this result when it comes back to the activity.
                        activity.startActivityForResult(intent, 1);
                    }
                    catch (Exception e)
                    {
                        // Any failure while preparing the folder or starting the camera ends in a
                        // tip that the save path was not found.
                        DebugStackLogger.info("InputFootBar e.getMessage()=" + e.getMessage());

                        PhotoTipDialog tipDialog = new PhotoTipDialog(activity);
                        tipDialog.show(activity.getString(R.string.save_path_not_found));
                    }
                }
                else
                {
                    PhotoTipDialog tipDialog = new PhotoTipDialog(activity);
                    tipDialog.show(activity.getString(R.string.sdcard_not_found));
                }

            }
        });
        atTool = new ToolItem(activity.getString(R.string.at), R.drawable.sdk_tool_at_bg, new ToolAdapter.ToolClickListener()
        {
            @Override
            public void onToolClick(ToolItem item)
            {

            }
        });

        tools.add(photoTool);
    }

    /**
     * Does nothing until initTools has built all three items. The list is rebuilt in a fixed
     * order, photo then @, and pushed to the tool grid.
     */
    private void updateTools(boolean hidePhoto, boolean hideAt)
    {
        if(tools == null || photoTool == null || cameraTool == null ||  atTool == null)
            return ;

        tools.clear();
        if(!hidePhoto)
        {
            tools.add(photoTool);
        }

        if(!hideAt)
        {
            tools.add(atTool);
        }

        refreshToolBar();
    }

    /**
     * Creates the tool adapter on first use; every call hands it the shared tools list.
     */
    public void refreshToolBar()
    {
        if(toolBar == null)
        {
            toolBar = new ToolAdapter(activity);
        }

        toolBar.setTools(tools);
    }

    private void initPhotoBar()
    {
        if (photoBar == null)
        {
            photoBar = new PhotoPrepareBar(activity, photoListener);
        }
    }

    /**
     * Blue and clickable when the field has content, light blue and not clickable otherwise.
     */
    public void updateSendButton()
    {
        if(editText.hasContent())
        {
            sendButton.setTextColor(activity.getResources().getColor(R.color.sdk_blue));
            sendButton.setClickable(true);
        }
        else
        {
            sendButton.setTextColor(activity.getResources().getColor(R.color.sdk_lightblue));
            sendButton.setClickable(false);
        }
    }

    public void setSendEnabled(boolean enabled)
    {
        sendButton.setTextColor(activity.getResources().getColor(enabled ? R.color.sdk_blue : R.color.sdk_lightblue));
        sendButton.setClickable(enabled);
    }

    /**
     * The tool button is hidden only when both tools are hidden; textEnable moves straight to text
     * input and shows the keyboard.
     */
    public void showWithAnimation(TranslateAnimation animation, boolean hidePhoto, boolean hideAt, boolean textEnable)
    {
        updateTools(hidePhoto, hideAt);
        toolButton.setVisibility(hidePhoto && hideAt ? View.GONE : View.VISIBLE);
        inputBar.startAnimation(animation);
        inputBar.setVisibility(View.VISIBLE);
        if(textEnable)
        {
            showTextInput();
        }
    }

    public void hideWithAnimation(TranslateAnimation animation)
    {
        setMode(MODE_NONE);
        // The first hide, as the page is made, comes before its animations exist.
        if (animation != null) {
            inputBar.startAnimation(animation);
        }
        inputBar.setVisibility(View.GONE);
    }

    /**
     * Runs setMode again with the current mode, for example to build a face or tool panel whose
     * first request only closed the keyboard.
     */
    public void reapplyMode()
    {
        Logger.log("InputFootBar setCurMode : " + curMode);
        setMode(curMode);
    }

    public boolean isPanelOpen()
    {
        return (curMode == MODE_FACE || curMode == MODE_TOOL || curMode == MODE_PHOTO);
    }

    public interface SendCallback
    {
        void onSend(String content);
    }

}
