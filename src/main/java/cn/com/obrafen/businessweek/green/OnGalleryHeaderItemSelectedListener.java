/*
 * Callback reporting which article the header gallery currently shows enlarged.
 */
package cn.com.obrafen.businessweek.green;

import cn.com.obrafen.model.ArticleItem;

/**
 * 绿色头部滚动面板选中事件
 */
public interface OnGalleryHeaderItemSelectedListener {

    void onItemSelected(ArticleItem articleItem);

}
