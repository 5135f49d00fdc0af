/*
 * Converts stored history records into display entities. Apps are loaded from the database and
 * contacts through the contact helper, and each entity gets the record's recent-list flag; app
 * entities also get the usage count. The list method drops records for which no entity could be
 * built.
 */
package com.galtanex.drawerapp.utility;

import android.content.Context;

import com.galtanex.drawerapp.database.entity.HistoryDO;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.TypeEnum;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {

    /**
     * Any type other than APP is treated as a contact; a contact whose name is null yields null,
     * which callers must handle.
     */
    public static BaseEntity toBaseEntity(HistoryDO historyDO, Context context) {

        BaseEntity baseEntity;
        if (historyDO.getType().equals(TypeEnum.APP)) {
            baseEntity = DBUtil.getApp(historyDO.getDataId());
            ((AppEntity)baseEntity).setFrequency(historyDO.getUsageCount());
            ((AppEntity)baseEntity).setIncludeInRecent(historyDO.isIncludeInRecent());
        } else {
            baseEntity = ContactUtil.getInstance(context).getContact(historyDO.getDataId());
            ((ContactEntity)baseEntity).setIncludeInRecent(historyDO.isIncludeInRecent());
            if(baseEntity.getName() == null) baseEntity = null;
        }
        return baseEntity;
    }

    /**
     * A null input gives an empty list; the input order is kept and null results are skipped.
     */
    public static List<BaseEntity> toBaseEntityList(List <HistoryDO> historyDOList, Context context){
        List<BaseEntity> baseEntityList = new ArrayList<>();
        if(historyDOList != null) {
            for (HistoryDO historyDO : historyDOList) {
                BaseEntity baseEntity = toBaseEntity(historyDO, context);
                if(baseEntity != null)
                    baseEntityList.add(baseEntity);
            }
        }
        return baseEntityList;
    }
}
