/*
 * Declares generic MyBatis CRUD operations on T; the @Param names where, appendix, data and
 * pagination are the keys mapper SQL uses to reach each argument.
 */
package team.bangbang.common.sql;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import team.bangbang.common.data.Pagination;

/**
 * MyBatis 基础映射接口
 */
public interface IMybatisMapper<T> {

    public int insert(@Param("data") T data);

    public int delete(@Param("where") T where, @Param("appendix") Object appendix);

    public T getObject(@Param("where") T where, @Param("appendix") Object appendix);

    /**
     * Since where and data share type T, only their parameter names keep the row filter apart from
     * the new values.
     */
    public int update(@Param("where") T where, @Param("appendix") Object appendix, @Param("data") T data);

    public List<T> list(@Param("where") T where, @Param("appendix") Object appendix, @Param("pagination") Pagination pagination);

    public int count(@Param("where") T where, @Param("appendix") Object appendix);

}
