/*
 * Adds a row of five markdown buttons that edit the text of a bound TextView, plus two text
 * watchers that carry list and quote prefixes on to new lines. The buttons change the paragraph or
 * selection at the cursor through insertText and deleteText. The watchers rewrite the Editable
 * after Enter or delete, but only while a bound CheckBox is checked. Callers bind the CheckBox and
 * TextView after construction and unbind them later; clicks do nothing while no TextView is bound.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.notes.R;
import com.mitara.notes.utils.NStringUtils;
import com.mitara.notes.utils.NotesDebug;
import com.mitara.notes.utils.NotesUtil;
import com.mitara.notes.utils.ViewUtily;

public class MarkdownKeyBoardView extends LinearLayout implements View.OnClickListener {
	public static final String INSERT_TITLE = "#";
	public static final String INSERT_QUOTE = "> ";
	public static final String INSERT_QUOTE_TRIM = ">";
	private static final String INSERT_SPACE = " ";

	public static final String INSERT_BOLD = "****";
	public static final String INSERT_BOLD_START = "**";
	public static final String INSERT_BOLD_END = "**";

	public static final String INSERT_CENTER = "[]";
	public static final String INSERT_CENTER_START = "[";
	public static final String INSERT_CENTER_END = "]";

	public static final String INSERT_LIST = "- ";

	private Button mTitleButton;
	private Button mQuoteButton;
	private Button mBoldButton;
	private Button mCenterButton;
	private Button mListButton;
	private TextView mEditText;

	private MarkdownWatcher mMarkdownWatcher;
	private NumberListWatcher mNumberListWatcher;

	private CheckBox mCheckBox;

	public MarkdownKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = ViewUtily.inflate(inflater, R.layout.markdown_keyboard, this);
		mTitleButton = (Button) ViewUtily.findViewById(root, R.id.mdTitle);
		mBoldButton = (Button) ViewUtily.findViewById(root, R.id.mdBold);
		mListButton = (Button) ViewUtily.findViewById(root, R.id.mdList);
		mQuoteButton = (Button) ViewUtily.findViewById(root, R.id.mdQuite);
		mCenterButton = (Button) ViewUtily.findViewById(root, R.id.mdCenter);

		// Each watcher is created once per view and reused across binds, so its fields carry over
		// from one bound TextView to the next.
		mMarkdownWatcher = new MarkdownWatcher();
		mNumberListWatcher = new NumberListWatcher();
	}

	public MarkdownKeyBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarkdownKeyBoardView(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTitleButton.setOnClickListener(this);
		mBoldButton.setOnClickListener(this);
		mListButton.setOnClickListener(this);
		mQuoteButton.setOnClickListener(this);
		mCenterButton.setOnClickListener(this);
	}

	public void bindCheckBox(CheckBox checkBox) {
		mCheckBox = checkBox;
	}

	public void unbindCheckBox() {
		mCheckBox = null;
	}

	/**
	 * The watchers are removed only from the view held when unbindEditTextView runs, so unbind the
	 * old view before binding another.
	 */
	public void bindEditTextView(TextView et) {
		mEditText = et;
        if (mEditText != null) {
            mEditText.addTextChangedListener(mMarkdownWatcher);
            mEditText.addTextChangedListener(mNumberListWatcher);
        }
	}

    /**
     * Disabling only makes the buttons unclickable and greys their text; the watchers follow the
     * CheckBox, not this state.
     */
    public void updateButtonsStatus(boolean isEnable) {
        int color;
        if (isEnable) {
            color = getContext().getResources().getColor(R.color.markdown_keyboard_btn_color);
            mTitleButton.setClickable(true);
            mBoldButton.setClickable(true);
            mListButton.setClickable(true);
            mQuoteButton.setClickable(true);
            mCenterButton.setClickable(true);
        }else {
            color = getContext().getResources().getColor(R.color.markdown_keyboard_btn_disable_color);
            mTitleButton.setClickable(false);
            mBoldButton.setClickable(false);
            mListButton.setClickable(false);
            mQuoteButton.setClickable(false);
            mCenterButton.setClickable(false);
        }
        mTitleButton.setTextColor(color);
        mBoldButton.setTextColor(color);
        mListButton.setTextColor(color);
        mQuoteButton.setTextColor(color);
        mCenterButton.setTextColor(color);
    }
    
    /**
     * Both watchers return early unless this is true, so with no CheckBox bound they never edit
     * text.
     */
    private boolean isMarkdownChecked() {
        return (mCheckBox != null && mCheckBox.isChecked());
    }

	public void unbindEditTextView() {
        if (mEditText != null) {
            mEditText.removeTextChangedListener(mMarkdownWatcher);
            mEditText.removeTextChangedListener(mNumberListWatcher);
        }
        mEditText = null;
    }

	@Override
	public void onClick(View view) {
		if(mEditText == null) {
		    return;
		}
		String lineStr = null;
		switch(view.getId()) {
			case R.id.mdTitle:
				// Heading level cycles "# " to "## " to "### " and back to "# ", because an extra
				// "#" is prepended until the paragraph starts with "### ".
				String paragraph = NotesUtil.getCurrentParagraph(mEditText);
				int parStart = NotesUtil.getCurrentParagraphStart(mEditText);
				if(paragraph.startsWith("### ")){
					// Removing two characters keeps the last "# ", so "### x" becomes "# x".
					deleteText(parStart, parStart+2);
				}else if(paragraph.startsWith("## ") || paragraph.startsWith("# ")){
					insertText(parStart, INSERT_TITLE);
				}else{
					insertText(parStart, INSERT_TITLE+ INSERT_SPACE);
				}
				break;
			case R.id.mdQuite:
				lineStr = NotesUtil.getCurrentParagraph(mEditText);
				// Checking ">" also covers "> ", so a quote marker is never doubled, wherever the
				// cursor is in the paragraph.
				if(!lineStr.startsWith(INSERT_QUOTE) && !lineStr.startsWith(INSERT_QUOTE_TRIM)) {
					int startParagraph = NotesUtil.getCurrentParagraphStart(mEditText);
					insertText(startParagraph, INSERT_QUOTE);
				}
				break;
			case R.id.mdBold:
				int start = mEditText.getSelectionStart();
				int end = mEditText.getSelectionEnd();
				if (start == end) {
					// An empty selection gets only the opening marker, leaving the user to type
					// the text and its closing marker.
					insertTextAtCurrentPos(INSERT_BOLD_START);
				} else {
					String selectText = mEditText.getText().toString().substring(start, end);
					if (selectText.contains("\n")) {
						// The selection is removed and then rebuilt with markers per line, because
						// bold markers do not span line breaks.
						deleteText(start, end);
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < selectText.length(); i++) {
							// A newline before a non-newline opens bold on the next line, and a
							// newline after a non-newline closes bold, both for a newline between
							// two lines. For example, "ab\n" becomes "**ab**\n".
							if (i + 1 < selectText.length() && (selectText.charAt(i) == '\n') && selectText.charAt(i + 1) != '\n') {
								// After text, a newline closes and reopens bold ("a\nb" gives
								// "a**\n**b"); after a blank line it only reopens, since the
								// earlier newline already closed it.
								builder.append(i - 1 >= 0 && selectText.charAt(i - 1) != '\n' ? "**\n**" : "\n" + "**");
							} else if (i - 1 >= 0 && selectText.charAt(i - 1) != '\n' && selectText.charAt(i) == '\n') {
								builder.append("**" + "\n");
							} else {
								builder.append(selectText.charAt(i));
							}
						}
						builder.insert(0, INSERT_BOLD_START);
						// A trailing newline means the last line was already closed by the loop,
						// so no closing marker is added after it.
						if (!builder.toString().endsWith("\n")) {
							builder.append(INSERT_BOLD_END);
						}
						insertText(start, builder.toString());
					}else {
						// The end marker goes in first so start still points at the same
						// character; "abc" selected becomes "**abc**".
						insertText(end, INSERT_BOLD_END);
						insertText(start, INSERT_BOLD_START);
					}
				}
				break;
			case R.id.mdCenter:
				lineStr = NotesUtil.getCurrentParagraph(mEditText);
				// A paragraph already wrapped in brackets is left as it is, so repeated clicks do
				// not nest brackets.
				if(lineStr.startsWith(INSERT_CENTER_START) && lineStr.endsWith(INSERT_CENTER_END)){
				}else {
					int startParagraph = NotesUtil.getCurrentParagraphStart(mEditText);
					int endParagraph = NotesUtil.getCurrentParagraphEnd(mEditText);
					// Inserting at the end before the start keeps startParagraph valid.
					insertText(endParagraph, INSERT_CENTER_END);
					insertText(startParagraph, INSERT_CENTER_START);
					// For an empty paragraph the cursor ends after "[]" and is moved back one,
					// between the brackets; the cast needs the bound view to be a
					// DetailNoteEditText.
					if(TextUtils.isEmpty(lineStr)) {
					    ((DetailNoteEditText)mEditText).setSelection(mEditText.getSelectionEnd() -1);
					}
				}
				break;
			case R.id.mdList:
				lineStr = NotesUtil.getCurrentParagraph(mEditText);
				// Only the exact "- " prefix counts, so a paragraph starting "-x" still gets one.
				if(!lineStr.startsWith(INSERT_LIST)){
					int startParagraph = NotesUtil.getCurrentParagraphStart(mEditText);
					insertText(startParagraph, INSERT_LIST);
				}
				break;
		}
	}

	private void insertTextAtCurrentPos(String text) {
		int pos = mEditText.getSelectionStart();
		insertText(pos, text);
	}

	private void insertText(int index, String text) {
		Editable edit = mEditText.getEditableText();
		// An index equal to the length, or negative, falls through to append, so inserting at the
		// very end and out-of-range indexes both add to the end.
		if (index >= 0 && index < edit.length()) {
			edit.insert(index, text);
		} else {
			edit.append(text);
		}
	}

	/**
	 * No clamping here; callers pass a range inside the current text.
	 */
	private void deleteText(int index, int end) {
		Editable edit = mEditText.getEditableText();
		edit.delete(index, end);
	}

	/**
	 * Continues numbered lists: beforeTextChanged reads the current line, onTextChanged detects a
	 * single inserted newline, and afterTextChanged applies the edit and resets the state.
	 */
	class NumberListWatcher implements TextWatcher {
		private String insertStr = "";
		private boolean isEnter = false;
		int insertPos = -1;
		private boolean isAddChar = false;
		private boolean isOnlyNumberTag = false;
		/**
		 * Span of a line that holds only a number tag, from line start to the edit position,
		 * deleted when the tag should be dropped.
		 */
		private int deleteStart = -1;
		private int deleteEnd = -1;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		     NotesDebug.d("MarkdownWatcher-beforeTextChanged  start:" + start + "   count:" + count +  "   after:" + after + "   Text:" + s);
		    if(!isMarkdownChecked()) {
		        return ;
		    }
			String currentStr = NotesUtil.getCurrentLineString(mEditText).replace("\n", "");
			// A count of zero means pure insertion, which may be Enter, so the next list prefix is
			// prepared now while the old line is still whole.
			if(count == 0) {
			    isAddChar = true;
			    if(NStringUtils.isStartNumberListOnly(currentStr)) {
	                isOnlyNumberTag = true;
			        NotesDebug.d("MarkdownWatcher-beforeTextChanged  isStartNumberListOnly");
			        deleteStart = NotesUtil.getCurrentLineStartPos(mEditText);
			        deleteEnd = start;
			    }else if(NStringUtils.isStartNumberList(currentStr)){
	                String sub = ".";
	                // The number is the text before the first '.', so "3. foo" yields "4. "; a
	                // non-numeric prefix leaves insertStr empty and nothing is inserted.
	                int end = currentStr.indexOf(sub);
	                try {
	                    insertStr = Integer.valueOf(currentStr.substring(0, end)) + 1 + ". ";
	                } catch (NumberFormatException e) {
	                    insertStr = "";
	                }
			    }else {
			        insertStr = "";
			    }
			}else if(count == 1){
			    isAddChar = false;
			    if(NStringUtils.isStartNumberListOnly(currentStr)) {
                    isOnlyNumberTag = true;
                    NotesDebug.d("MarkdownWatcher-beforeTextChanged  isStartNumberListOnly");
                    deleteStart = NotesUtil.getCurrentLineStartPos(mEditText);
                    deleteEnd = start;
                }
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			NotesDebug.d("MarkdownWatcher-onTextChanged:  start:" + start + "  before:" + before + "   count:" + count);
			if(!isMarkdownChecked()) {
				return ;
			}
			if(before == 0) {
				isAddChar = true;
			    // Enter is exactly one inserted '\n'. insertPos is the position right after it.
			    if(count == 1 && s.charAt(start) == '\n') {
			        insertPos = start + count;
	                isEnter = true;
			        return;
	            }
	            isEnter = false;
			}else if (before == 1){
			    isAddChar = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		    NotesDebug.d("MarkdownWatcher-afterTextChanged");
		    if(!isMarkdownChecked()) {
                return ;
            }
	        // Detaching the watcher stops its own insert or delete from re-entering these
	        // callbacks; it is re-added at the end.
	        mEditText.removeTextChangedListener(mNumberListWatcher);
		    if(isAddChar) {
		        if(isOnlyNumberTag && isEnter) {
		            // The +1 also removes the new newline: Enter after a lone "2. " at positions
		            // 10 to 13 deletes 10 to 14, leaving an empty line that ends the list.
		            s.delete(deleteStart, deleteEnd+1);
		        }else if (!TextUtils.isEmpty(insertStr) && isEnter){
		            s.insert(insertPos, insertStr);
		        }
		    }else {
		        if(isOnlyNumberTag) {
		            isOnlyNumberTag = false;
                    // Backspacing the space of "2. " at 10 gives start 12, so after the removal 10
                    // to 12 deletes "2." too; one backspace clears the tag.
                    s.delete(deleteStart, deleteEnd);
                }
		    }
		    // Resetting here keeps a flag from one edit from firing on the next.
		    insertStr = "";
            isEnter = false;
		    isOnlyNumberTag = false;
		    mEditText.addTextChangedListener(mNumberListWatcher);
		}

	}

	/**
	 * Continues "- " and "> " prefixes on Enter and removes a lone prefix on Enter or delete,
	 * using the position and length stored by the key hooks.
	 */
	class MarkdownWatcher extends MDTextWatcher {
		private String insertStr = "";
		private boolean isEnter = false;
		private boolean isCanAutoDelete = false;
		private boolean isCurrentLineOnlyMarkdown = false;

		@Override
		public void afterTextChanged(Editable s) {
			NotesDebug.d("MarkdownWatcher-afterTextChanged");
			if(!isMarkdownChecked()) {
				return ;
			}
			if(!isLocked()) {
				// lockWatcher is called before each edit because the edit calls afterTextChanged
				// again; that nested call takes the unlock branch instead of editing twice.
				if (isEnter && isCurrentLineOnlyMarkdown) {
					lockWatcher();
					// With a stored position of 13 and length 2, this deletes 10 to 13: the
					// two-character marker plus one more character before the stored position.
					s.delete(getAutoEditPos() - getAutoDeleteLen() -1, getAutoEditPos());
				}else if (isEnter && !TextUtils.isEmpty(insertStr)) {
					lockWatcher();
					s.insert(getAutoEditPos(), insertStr);
				}else if (isCanAutoDelete) {
					lockWatcher();
					// Deletes from one past the stored position to position plus marker length,
					// the rest of a lone marker after the delete key.
					s.delete(getAutoEditPos() +1, getAutoEditPos() + getAutoDeleteLen());
				}
			}else {
				unlockWatcher();
			}
		}

		@Override
		public void beforeKeyPressed(int start) {
			// The current paragraph before the cursor decides what Enter or delete will do; its
			// newlines are stripped before comparing.
			if (isMarkdownChecked() || !isLocked()) {
				String currentStr = NotesUtil.getCurrentParagraphBeforeCursor(mEditText).replace("\n", "");
				if(currentStr.equals("- ") || currentStr.equals("> ") || currentStr.equals(">")) {
					isCurrentLineOnlyMarkdown = true;
					// start minus the marker length is where the marker begins when start is the
					// cursor at its end.
					rememberAutoEditPos(start -currentStr.length());
					rememberAutoDeleteLen(currentStr.length());
				}else {
					// A marker followed by content is continued on the new line; ">" alone was
					// handled above, so length 2 or more here means quote text follows.
					if(currentStr.length() >= 3 && currentStr.startsWith("- ")){
						insertStr = INSERT_LIST;
					}else if(currentStr.length() >= 2 && (currentStr.startsWith("> ") || currentStr.startsWith(">"))){
						insertStr = INSERT_QUOTE;
					}else {
						insertStr = "";
					}
					isCurrentLineOnlyMarkdown = false;
				}
			}
		}

		@Override
		public void onEnterKeyPressed(int autoEditPos) {
			isEnter = true;
			isCanAutoDelete = false;
			rememberAutoEditPos(autoEditPos);
		}

		@Override
		public void onDeleteKeyPressed() {
			isEnter = false;
			// Auto-delete is armed only if the last beforeKeyPressed found a paragraph holding
			// nothing but a marker.
			isCanAutoDelete = isCurrentLineOnlyMarkdown;
		}

		@Override
		public void onOtherKeyPressed() {
			isEnter = false;
			isCanAutoDelete = false;
		}
	}
}
