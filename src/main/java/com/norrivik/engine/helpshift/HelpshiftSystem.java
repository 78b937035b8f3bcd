/*
 * Opens the Helpshift support screens (the full FAQ list, one FAQ section or one FAQ article) on
 * the engine's main activity. Each public method first turns the engine's integer contact-us
 * option into a Support.EnableContactUs value and registers the user id with Support. It then
 * wraps the custom metadata map and tags in a Metadata object and builds an ApiConfig that also
 * requires an email, before launching the screen. The three differ only in the final Support call
 * and the section or article id it takes.
 */
package com.norrivik.engine.helpshift;

import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.norrivik.engine.EngineGlobals;

import java.util.Map;

public class HelpshiftSystem
{
    private static final String CLASS_TAG = "HelpshiftSystem";

    public void showFAQ(String userId, int contactUsOptionId, Map<String, Object> customMetadata, String[] customTags)
    {
        // fromInt turns the engine's option number into HelpshiftContactUsEnum; the Never case,
        // and any value not listed, keep the default NEVER, so contact-us stays hidden unless the
        // option enables it.
        HelpshiftContactUsEnum item = HelpshiftContactUsEnum.fromInt(contactUsOptionId);
        Integer enableContactUs = Support.EnableContactUs.NEVER;
        switch (item)
        {
            case Always:
                enableContactUs = Support.EnableContactUs.ALWAYS; break;
            case AfterViewingFAQs:
                enableContactUs = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
            case AfterMarkingAnswerUnhelpful:
                enableContactUs = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL; break;
            case Never:
            default: break;
        }

        // The user id is set on the Support class before the screen is launched, so the session
        // opened below is associated with it.
        Support.setUserIdentifier(userId);

        Metadata metadata = new Metadata(customMetadata, customTags);
        // The metadata and tags reach Helpshift only through this config, and
        // setRequireEmail(true) makes every screen opened here ask for an email.
        ApiConfig.Builder configBuilder = new ApiConfig.Builder()
                .setEnableContactUs(enableContactUs)
                .setCustomMetadata(metadata)
                .setRequireEmail(true);
        ApiConfig config = configBuilder.build();
        Support.showFAQs(EngineGlobals.getMainActivity(), config);
    }

    /**
     * Same flow as showFAQ, but opens only the FAQ section named by sectionId.
     */
    public void showFAQSection(String sectionId, String userId, int contactUsOptionId, Map<String, Object> customMetadata, String[] customTags)
    {
        HelpshiftContactUsEnum item = HelpshiftContactUsEnum.fromInt(contactUsOptionId);
        Integer enableContactUs = Support.EnableContactUs.NEVER;
        switch (item)
        {
            case Always:
                enableContactUs = Support.EnableContactUs.ALWAYS; break;
            case AfterViewingFAQs:
                enableContactUs = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
            case AfterMarkingAnswerUnhelpful:
                enableContactUs = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL; break;
            case Never:
            default: break;
        }

        Support.setUserIdentifier(userId);

        Metadata metadata = new Metadata(customMetadata, customTags);
        ApiConfig.Builder configBuilder = new ApiConfig.Builder()
                .setEnableContactUs(enableContactUs)
                .setCustomMetadata(metadata)
                .setRequireEmail(true);
        ApiConfig config = configBuilder.build();
        Support.showFAQSection(EngineGlobals.getMainActivity(), sectionId, config);
    }

    /**
     * Same flow as showFAQ, but opens the single FAQ identified by articleId.
     */
    public void showFAQArticle(String articleId, String userId, int contactUsOptionId, Map<String, Object> customMetadata, String[] customTags)
    {
        HelpshiftContactUsEnum item = HelpshiftContactUsEnum.fromInt(contactUsOptionId);
        Integer enableContactUs = Support.EnableContactUs.NEVER;
        switch (item)
        {
            case Always:
                enableContactUs = Support.EnableContactUs.ALWAYS; break;
            case AfterViewingFAQs:
                enableContactUs = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
            case AfterMarkingAnswerUnhelpful:
                enableContactUs = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL; break;
            case Never:
            default: break;
        }

        Support.setUserIdentifier(userId);

        Metadata metadata = new Metadata(customMetadata, customTags);
        ApiConfig.Builder configBuilder = new ApiConfig.Builder()
                .setEnableContactUs(enableContactUs)
                .setCustomMetadata(metadata)
                .setRequireEmail(true);
        ApiConfig config = configBuilder.build();
        Support.showSingleFAQ(EngineGlobals.getMainActivity(), articleId, config);
    }
}
