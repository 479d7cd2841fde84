package com.soldador.bizniz.crossword;

import android.util.SparseArray;

import com.soldador.biz.SoldadorBiz;
import com.soldador.biz.crossword.BizCrossword;
import com.soldador.biz.crossword.BizCrosswordHandler;
import com.soldador.lib.happening.deed.Deed;
import com.soldador.pod.api.ApiPod;
import com.soldador.support.app.AppSPfile;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.http.HttpData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads an issue's crossword pages into per-issue AppSPfile storage and serves them either by
 * parsing stored JSON on each call or from an in-memory cache of one issue's pages. The cache is
 * filled by preloadCrosswords and cleared by deleteCrosswords. It is used only while both its
 * issue id and the current profile id match.
 */
public class SoldadorCrosswordHandler implements BizCrosswordHandler {

    /**
     * All of an issue's items share one file, with page JSON under page_N beside the
     * has_crossword_data flag, so one delete removes them all.
     */
    private static AppSPfile getCrosswordPageSPfile(int issueId, int page) {
        return new AppSPfile(issueId + "_crossword_pages", "page_" + page);
    }

    private static void saveHasCrosswordDataState(int issueId) {
        (new AppSPfile(issueId + "_crossword_pages", "has_crossword_data")).saveBoolean(true);
    }

    private static boolean loadHasCrosswordDataState(int issueId) {
        return (new AppSPfile(issueId + "_crossword_pages", "has_crossword_data")).loadBoolean();
    }

    private static void deleteAllCrosswordPageSPfiles(int issueId) {
        (new AppSPfile(issueId + "_crossword_pages", "")).deleteFileAndAllKeys();
    }

    /**
     * -1 means nothing is preloaded. The preloaded boxes keep the texts of the profile that was
     * active when they were built, so the cache serves that profile only.
     */
    private volatile int preloadIssueId = -1;
    private volatile int preloadProfileId = -1;
    /**
     * Keyed by page number; it is also the lock guarding its contents and the writes to both
     * preload ids.
     */
    private final SparseArray<BizCrossword> preloadCrosswordList = new SparseArray<>(200);

    @Override
    public boolean executeSync() throws Exception {
        return true;
    }

    @Override
    public void saveBoxTexts() {
    }

    @Override
    public boolean downloadCrosswords(int issueId) {
        // Fetches the issue's page list, then requests each page's crossword by crossword_id; an
        // empty list returns false at once.
        Deed<HttpData, JSONObject> crosswordsDeed = ApiPod.get().GETissuesCrosswordPages(false, issueId);
        JSONArray pages;
        try {
            pages = crosswordsDeed.getPayload().getJSONObject("data").getJSONArray("pages");
            if(pages == null || pages.length() == 0) {
                return false;
            }
            final AtomicBoolean subSaveState = new AtomicBoolean(false);
            // Every listener path, whether failed, successful or throwing, counts down once, so
            // await blocks the caller until all page requests have finished.
            final CountDownLatch syncLatch = new CountDownLatch(pages.length());
            for(int i = 0; i < pages.length(); i++) {
                StLog.log(SoldadorCrosswordHandler.class, "json at index " + i, pages.getJSONObject(i));
                ApiPod.get().GETcrosswords(true, pages.getJSONObject(i).getInt("crossword_id")).addListener(deed -> {
                    if(deed.isFailed() || deed.getPayload() == null) {
                        syncLatch.countDown();
                        return;
                    }
                    try {
                        JSONObject crosswordPageJSON = deed.getPayload().getJSONObject("data").getJSONObject("crossword");
                        // The page number comes from the crossword JSON, not the loop index.
                        getCrosswordPageSPfile(issueId, crosswordPageJSON.getInt("page")).saveString(crosswordPageJSON.toString());
                        saveHasCrosswordDataState(issueId);
                        subSaveState.set(true);
                        StLog.log(SoldadorCrosswordHandler.class,
                                "loadHasCrosswordDataState(issueId)", loadHasCrosswordDataState(issueId),
                                "crossword_id", crosswordPageJSON.getInt("id"),
                                "crosswordPageJSON", crosswordPageJSON
                        );
                    } catch (Exception e) {
                        StLog.logException(e);
                    }
                    syncLatch.countDown();
                });
            }
            syncLatch.await();
            // True if at least one page saved, even when others failed.
            return subSaveState.get();
        } catch (Exception e) {
            StLog.logException(e);
        }
        return false;
    }

    @Override
    public void deleteCrosswords(int issueId) {
        deleteAllCrosswordPageSPfiles(issueId);
        // The cache is dropped only when it holds this issue; resetting preloadIssueId alone makes
        // isPreloaded false.
        synchronized(preloadCrosswordList) {
            if(issueId == preloadIssueId) {
                preloadIssueId = -1;
                preloadCrosswordList.clear();
            }
        }
    }

    @Override
    public boolean hasCrosswords(int issueId) {
        if(isPreloaded(issueId)) {
            return true;
        }
        return loadHasCrosswordDataState(issueId);
    }

    @Override
    public void preloadCrosswords(int issueId, int pageCount) {
        if(!hasCrosswords(issueId)) {
            return;
        }
        if(isPreloaded(issueId)) {
            return;
        }
        // Pages run from 1 to pageCount; with nothing cached for this issue and profile, each call
        // parses stored JSON and builds boxes for the current profile, skipping missing pages.
        List<BizCrossword> cachedCrosswords = new ArrayList<>(pageCount);
        for(int i = 1; i <= pageCount; i++) {
            BizCrossword crossword = getCrossword(issueId, i);
            if(crossword != null) {
                cachedCrosswords.add(crossword);
            }
        }
        // If no page was built, the previous cache stays in place.
        if(cachedCrosswords.size() > 0) {
            synchronized(preloadCrosswordList) {
                preloadCrosswordList.clear();
                for(BizCrossword crossword : cachedCrosswords) {
                    preloadCrosswordList.put(crossword.getPage(), crossword);
                }
                // The ids are set inside the lock after the list is filled, so readers never see the
                // new id with the old pages.
                preloadProfileId = SoldadorBiz.getProfileHandler().getProfileId();
                preloadIssueId = issueId;
            }
        }
    }

    @Override
    public BizCrossword getCrossword(int issueId, int page) {
        try {
            // A cached issue answers only from the cache, so a page absent there gives null
            // without reading storage.
            if(isPreloaded(issueId)) {
                synchronized(preloadCrosswordList) {
                    return preloadCrosswordList.get(page);
                }
            }
            String saveStr = getCrosswordPageSPfile(issueId, page).loadString();
            if(saveStr == null) {
                return null;
            }
            // Each call builds a new crossword whose boxes reload their texts; malformed JSON is
            // logged and gives null.
            return new SoldadorCrossword(issueId, page, new JSONObject(saveStr));
        } catch (Exception e) {
            StLog.logException(e);
        }
        return null;
    }

    private boolean isPreloaded(int issueId) {
        // Reads both volatile ids without the lock. For example, with issue 7 preloaded under
        // profile 3, after switching to profile 4 this is false and pages come from storage again.
        return issueId == preloadIssueId && preloadProfileId == SoldadorBiz.getProfileHandler().getProfileId();
    }
}
