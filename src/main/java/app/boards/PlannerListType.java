package app.boards;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import models.PlannerItem;

/**
 * Hack to recover arrayList type after response body cached
 */
public final class PlannerListType extends TypeToken<ArrayList<PlannerItem>> {
}
