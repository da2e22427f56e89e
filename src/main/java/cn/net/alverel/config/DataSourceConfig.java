/*
 * Builds the Druid connection pool from the spring.datasource properties, adds MyBatis-Plus
 * pagination using MariaDB SQL, and supplies a fill handler that stamps the edit time and editor
 * whenever MyBatis-Plus inserts or updates an entity.
 */
package cn.net.alverel.config;

import cn.net.alverel.util.CurrentUser;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.Date;

/**
 * 数据源与MyBatis-Plus配置：启动类排除了数据源自动配置，Druid数据源由 spring.datasource.* 创建
 */
@Configuration
public class DataSourceConfig {

    /**
     * Spring binds the properties first and then calls init, so the pool opens with the bound
     * settings; close releases the connections when the context shuts down.
     */
    @Bean(initMethod = "init", destroyMethod = "close")
    @ConfigurationProperties("spring.datasource")
    public DruidDataSource dataSource() {
        return new DruidDataSource();
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The database type decides how the page limit and offset are written into the paged SQL.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * 新增、修改时填写最后编辑时间与最后编辑人（当前登录用户姓名，未登录时不填）
     */
    @Bean
    public MetaObjectHandler metaObjectHandler() {
        return new MetaObjectHandler() {
            @Override
            public void insertFill(MetaObject metaObject) {
                // An insert reuses the update fill, so a new row gets the same edit time and
                // editor as an edit would, and no separate creation values are set here.
                updateFill(metaObject);
            }

            @Override
            public void updateFill(MetaObject metaObject) {
                // The current user is read on the calling thread at fill time, so the editor is
                // the user of the request that triggered the write.
                CurrentUser currentUser = CurrentUser.get();
                this.setFieldValByName("updatedAt", new Date(), metaObject);
                this.setFieldValByName("updatedBy", currentUser == null ? null : currentUser.getName(), metaObject);
            }
        };
    }
}
