/*
 * Picks which language of a comment and its reply to show, based on the device locale, and exposes
 * the text in the language the comment was written in. For German, Chinese or French locales, that
 * language is chosen when its text is non-empty; otherwise English is used. Comment and reply are
 * resolved separately, so they can end up in different languages. displayText falls back to
 * originalText when the chosen text is empty. originalText returns the written-language text only
 * when it differs from the language being shown.
 */
package nz.co.zenteto.app_component.profile.comment;

import android.content.Context;

import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.LocaleUtil.Language;

public class LocalizedCommentText {
    private UserComment comment;
    private Context context;

    public LocalizedCommentText(Context context, UserComment comment) {
        this.comment = comment;
        this.context = context;
    }

    /**
     * Maps the resolved language to its comment getter; displayText is the public way in.
     */
    private String currentText(){
        switch (resolveLanguage()) {
            case en:
                return comment.getCommentTextEn();
            case de:
                return comment.getCommentTextDe();
            case fr:
                return comment.getCommentTextFr();
            case zh:
                return comment.getCommentTextZh();
        }
        // The compiler needs a return after a switch over an enum; this also covers any Language
        // constant other than the four handled.
        return comment.getCommentTextEn();
    }

    /**
     * A German locale with empty German text resolves to en. Any locale other than de, zh or fr
     * always resolves to en, even if a matching translation exists.
     */
    private Language resolveLanguage(){

        if (LocaleUtil.isLanguage(context, Language.de)) {
            // If only one was written then just return the one that was written
            return comment.getCommentTextDe().isEmpty() ? Language.en : Language.de;
        } else if (LocaleUtil.isLanguage(context, Language.zh)) {
            // If only one was written then just return the one that was written
            return comment.getCommentTextZh().isEmpty() ? Language.en : Language.zh;
        } else if (LocaleUtil.isLanguage(context, Language.fr)) {
            // If only one was written then just return the one that was written
            return comment.getCommentTextFr().isEmpty() ? Language.en : Language.fr;
        } else {
            return Language.en;
        }
    }

    /**
     * The same rule as resolveLanguage, but tested on the reply texts, so a German comment can sit
     * next to an English reply.
     */
    private Language resolveSecondaryLanguage(){

        if (LocaleUtil.isLanguage(context, Language.de)) {
            // If only one was written then just return the one that was written
            return comment.getReplyTextDe().isEmpty() ? Language.en : Language.de;
        } else if (LocaleUtil.isLanguage(context, Language.zh)) {
            // If only one was written then just return the one that was written
            return comment.getReplyTextZh().isEmpty() ? Language.en : Language.zh;
        } else if (LocaleUtil.isLanguage(context, Language.fr)) {
            return comment.getReplyTextFr().isEmpty() ? Language.en : Language.fr;
        } else {
            return Language.en;
        }
    }

    /**
     * Unlike currentText, this ignores the locale and returns the exact language asked for.
     */
    public String textFor(Language lang){
        switch (lang) {
            case en:
                return comment.getCommentTextEn();
            case de:
                return comment.getCommentTextDe();
            case fr:
                return comment.getCommentTextFr();
            case zh:
                return comment.getCommentTextZh();
        }
        return comment.getCommentTextEn();
    }

    public String originalText(){
        try {
            // Trace: the device is German with German text present, so de is shown. If the comment
            // was written in fr, the French text is returned. A null comment language fails
            // equals, then the switch on null throws NullPointerException, which the catch turns
            // into null.
            if(!resolveLanguage().equals(comment.getCommentLanguage())){
                return textFor(comment.getCommentLanguage());
            } else {
                return null;
            }
        } catch(IllegalArgumentException | NullPointerException e){
            return null;
        }
    }

    public String displayText(){
        String result = currentText();
        if(result == null || result.isEmpty()){
            // May still return null, for instance when the written language is the same one that
            // resolved but its text is empty.
            return originalText();
        }
        return result;
    }

    public String secondaryText(){
        switch (resolveSecondaryLanguage()) {
            case en:
                return comment.getReplyTextEn();
            case de:
                return comment.getReplyTextDe();
            case fr:
                return comment.getReplyTextFr();
            case zh:
                return comment.getReplyTextZh();
        }
        return comment.getReplyTextEn();
    }

    public String secondaryTextFor(Language lang){
        switch (lang) {
            case en:
                return comment.getReplyTextEn();
            case de:
                return comment.getReplyTextDe();
            case fr:
                return comment.getReplyTextFr();
            case zh:
                return comment.getReplyTextZh();
        }
        return comment.getReplyTextEn();
    }

    public String secondaryOriginalText(){
        try {
            // A comment without a reply has a null reply language; equals is then false, and
            // secondaryTextFor(null) throws NullPointerException, which is caught and gives null.
            if(!resolveSecondaryLanguage().equals(comment.getReplyLanguage())){
                return secondaryTextFor(comment.getReplyLanguage());
            } else {
                return null;
            }

        } catch(IllegalArgumentException | NullPointerException e){
            return null;
        }
    }

    public boolean hasOriginalText(){
        // True only when neither the written language nor the resolved one is English. For
        // example, a French comment on a German device with German text gives true, and the same
        // comment on an English device gives false.
        return comment.getCommentLanguage() != Language.en &&
                resolveLanguage() != Language.en;
    }

    /**
     * The same test as hasOriginalText, but for the reply. The shown language is tested first: a
     * comment without a reply has no reply language.
     */
    public boolean hasSecondaryOriginalText(){
        return resolveSecondaryLanguage() != Language.en &&
                comment.getReplyLanguage() != Language.en;
    }
}
