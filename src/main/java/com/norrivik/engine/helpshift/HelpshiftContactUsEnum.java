/*
 * Declaration order is the id: 0 Always, 1 Never, 2 AfterViewingFAQs, 3
 * AfterMarkingAnswerUnhelpful, so reordering the values changes what each id means.
 */
package com.norrivik.engine.helpshift;

/**
 * When Helpshift's screens offer contact-us, by the game's option id (0 to 3).
 */
public enum HelpshiftContactUsEnum
{
    Always,
    Never,
    AfterViewingFAQs,
    AfterMarkingAnswerUnhelpful;

    /**
     * An id that maps to no value gives Never.
     */
    public static HelpshiftContactUsEnum fromInt(int id)
    {
        HelpshiftContactUsEnum[] items = values();
        // Ids out of range fall back, so fromInt(9) and fromInt(-1) both give Never.
        return id >= 0 && id < items.length ? items[id] : Never;
    }
}
