/*
 * Callback receiving the tapped subject item and its list position.
 */
package com.dorlevel.futc.homework.adapter.interclass;

import com.dorlevel.futc.homework.model.selftest.SubjectItem;

public interface ISubjectItemClick {
    void onSubjectClick(SubjectItem bean,int position);
}
