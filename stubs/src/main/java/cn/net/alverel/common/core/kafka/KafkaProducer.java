// Stand-in for the maker's shared common-core library (cn.net.alverel.common.core), written from this project's callers.
// There is no broker here: every message is written with its topic to the application log.
package cn.net.alverel.common.core.kafka;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

import java.util.List;

@Slf4j
@Component
public class KafkaProducer {

    public void send(String topic, String message) {
        log.info("kafka消息 topic={} message={}", topic, message);
    }

    public void send(String topic, List<String> messages) {
        if (messages == null) {
            return;
        }
        messages.forEach(message -> send(topic, message));
    }
}
