/*
 * Boots the police-strength resource service as a Spring Boot application. It registers with
 * service discovery, enables Feign clients, caching and scheduled tasks, scans MyBatis mappers and
 * imports SpringUtil. It leaves out the data-source, Druid and Flyway auto-configuration, so
 * Spring Boot itself neither builds a data source from properties nor runs Flyway migrations.
 */
package cn.net.alverel;

import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure;

import lombok.extern.slf4j.Slf4j;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@Slf4j
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, FlywayAutoConfiguration.class, DruidDataSourceAutoConfigure.class})
@EnableCaching
@EnableDiscoveryClient
@EnableFeignClients
@MapperScan(value = {"cn.net.alverel.mapper"})
@Import(SpringUtil.class)
@EnableScheduling
public class PoliceStrengthResourceApplication {

    public static void main(String[] args) {
        SpringApplication.run(PoliceStrengthResourceApplication.class, args);
        // Logged only after run returns, which means the context finished starting; a startup
        // failure throws before this line.
        log.info("启动成功");
    }

}
