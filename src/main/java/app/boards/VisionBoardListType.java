package app.boards;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import models.VisionBoardItem;

/**
 * Hack to recover arrayList type after response body cached
 */
public final class VisionBoardListType extends TypeToken<ArrayList<VisionBoardItem>> {
}
