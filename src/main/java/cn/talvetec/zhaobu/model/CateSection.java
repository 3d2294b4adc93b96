package cn.talvetec.zhaobu.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * @description 二级分类节点
 */
public class CateSection extends SectionEntity<DictDTO> {
    /**
     * The meaning of constructor parameters
     * @param isHeader      true表示为header
     * @param header        仅在isHeader为true时有用，用于显示字母，isHeader为false是为null
     */
    public CateSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Item node: carries a DictDTO in the section's t field and has isHeader false, so click
     * handlers can read t safely.
     */
    public CateSection(DictDTO dto) {
        super(dto);
    }
}
